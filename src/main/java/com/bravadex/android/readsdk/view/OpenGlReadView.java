/*
 * A ReadView that draws pages with OpenGL on a GLSurfaceView, rendering only on request, and sends
 * every touch to a GestureHandler. bindReader must run before any content or size work. It keeps
 * the ReadController, wraps the Reader in a ResizeController, and passes the extensions to the
 * renderer as layers and to the gesture handler. updateContent queues work on the GL thread that
 * passes the previous, current and next page canvases to the renderer, and invalidateView requests
 * a frame. Size changes go through ResizeController, whose callback sets the renderer's page size
 * and informs extension listeners.
 */
package com.bravadex.android.readsdk.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.extension.Extension;
import com.bravadex.android.readsdk.extension.ExtensionListener;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;
import com.bravadex.android.readsdk.extension.highlight.Drawer;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.android.readsdk.view.gl.PageRenderer;
import com.bravadex.android.readsdk.view.gl.PageTriple;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;
import com.bravadex.android.readsdk.view.resize.ResizeController;
import com.bravadex.android.readsdk.view.resize.ResizeHandler;

import java.util.List;

public class OpenGlReadView extends GLSurfaceView implements PageRenderer.SizeListener, ReadView {

    private final PageRenderer renderer;
    /**
     * Null until bindReader, and every use checks for null, so calls made before binding do
     * nothing.
     */
    private ResizeController readController;
    /**
     * The source of the page canvases read in updateContent; null until bindReader.
     */
    private ReadController config;
    private List<Extension> extensions;

    private final GestureHandler gestureHandler;


    public OpenGlReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // EGL setup must come first, because GLSurfaceView rejects EGL version and config changes
        // after setRenderer, which createRenderer calls.
        setupEgl();
        renderer = createRenderer();
        gestureHandler = new GestureHandler(context);
    }

    private void setupEgl() {
        if (supportsGles2()) {
            setEGLContextClientVersion(2);
            // Keeping the EGL context across pause avoids recreating GL resources on resume; this
            // call is only available from API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setPreserveEGLContextOnPause(true);
            }
        }
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil. This is applied even when GLES 2 is not reported.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }

    private boolean supportsGles2() {
        final ActivityManager activityManager
                = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        final ConfigurationInfo configurationInfo = activityManager
                .getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    private PageRenderer createRenderer() {
        PageRenderer renderer = new PageRenderer(getContext());
        renderer.setSizeListener(this);
        setRenderer(renderer);
        // Frames are drawn only when requestRender is called, which invalidateView does.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        return renderer;
    }

    @Override
    public void bindReader(Reader reader, ReadController config, List<Extension> extensions,
                           List<Drawer> drawers) {
        this.config = config;
        this.readController = new ResizeController(reader);
        this.extensions = extensions;
        // The renderer and the gesture handler share the same extensions list; the drawers are not
        // used here.
        renderer.setLayers(extensions);
        gestureHandler.setExtensions(extensions);
    }

    @Override
    public void onStart() {
        // onResume and onPause are overridden below as empty ReadView hooks, so the GL thread is
        // resumed and paused only through these super calls.
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (readController != null) {
            readController.onDestroy();
        }
    }

    @Override
    public boolean isCreated() {
        return renderer.isCreated();
    }

    @Override
    public void invalidateView() {
        if (SdkConfig2.DEBUG) {
            SdkUtils.log("VIEW", "invalidate view ");
        }
        requestRender();
    }

    @Override
    public void setReaderListener(MarkInfo markInfo) {
    }

    @Override
    public void setTurnType(int type) {
    }

    @Override
    public void setResizeScreenHandler(ResizeHandler handler) {
        if (readController != null) {
            readController.setResizeScreenHandler(handler);
        }
    }

    @Override
    public int getTurnType() {
        return 0;
    }

    @Override
    public void exitAutoTurn() {
    }

    @Override
    public void onPageShown(AbstractPageView pageView) {
    }

    @Override
    public void onPageHidden(AbstractPageView pageView) {
    }

    @Override
    public void onPageUpdated(AbstractPageView pageView) {
    }

    @Override
    public EmptyGestureListener getReaderClickStrategy() {
        return null;
    }

    @Override
    public boolean isAutoTurn() {
        return false;
    }

    @Override
    public boolean isPageTurning() {
        return false;
    }

    @Override
    public ViewGroup getReaderView() {
        return null;
    }

    @Override
    public ViewGroup getRootView() {
        return null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void pauseAutoTurn() {
    }

    @Override
    public AutoTurnAnimation startAutoTurn() {
        return null;
    }

    @Override
    public void resumeAutoTurn() {
    }

    @Override
    public void setAutoTurnSpeed(float speed) {
    }

    @Override
    public void setAutoTurnCallback(PageAnimation animationDelegate) {
    }

    @Override
    public int turnNextPage(MotionEvent e) {
        return 0;
    }

    @Override
    public int turnPrevPage(MotionEvent e) {
        return 0;
    }

    @Override
    public void updateParams(ReaderParams params) {
        if (renderer != null) {
            renderer.setBackgroundColor(params.getBgColor());
            renderer.setDrawMode(params.getTitleMode());
        }
    }

    @Override
    public void updateContent(Runnable contentUpdateTask) {
        if (SdkConfig2.DEBUG) {
            SdkUtils.log("VIEW", "update content " + contentUpdateTask);
        }
        if (contentUpdateTask != null) {
            // queueEvent runs tasks on the GL thread in queue order, so the caller's task runs
            // before the texture update queued below.
            queueEvent(contentUpdateTask);
        }
        if (config != null) {
            // The canvases are read now, on the calling thread, and the triple is sent only when
            // isEnable accepts it.
            PageTriple pageTriple = new PageTriple(config.getPrevPageCanvas(),
                    config.getCurrentPageCanvas(), config.getNextPageCanvas());
            if (pageTriple.isEnable()) {
                queueEvent(new ContentUpdateTask(pageTriple));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Only the first layout, from a 0 x 0 size, is forwarded here. onSizeChanged2 is also this
        // view's callback as the renderer's SizeListener.
        if (oldW == 0 && oldH == 0) {
            onSizeChanged2(w, h);
        }
    }

    @Override
    public void onSizeChanged2(final int width, final int height) {
        if (SdkConfig2.DEBUG) {
            SdkUtils.log("VIEW", "on size change to w:" + width + ", h:" + height);
        }
        if (readController != null) {
            readController.requestResize(width, height, new ResizeController.ResizeCallback() {
                @Override
                public void onSizeChanged() {
                    OpenGlReadView.this.notifyExtensionsSizeChanged(width, height);
                }

                // The page size given by the ResizeController, which may differ from the view size
                // passed in; these parameters shadow the outer width and height.
                @Override
                public void onPageSizeSet(int width, int height) {
                    setRenderSize(width, height);
                }
            });
        }
    }

    private void setRenderSize(int width, int height) {
        if (renderer != null) {
            renderer.onSizeChanged(width, height);
        }
    }

    private void notifyExtensionsSizeChanged(int width, int height) {
        if (extensions == null) {
            return;
        }
        for (Extension extension : extensions) {
            ExtensionListener listener = extension.getListener();
            if (listener != null) {
                listener.onSizeChanged(width, height);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Replaces the normal View touch path: every event goes to the gesture handler, which
        // always reports it as consumed.
        return gestureHandler.dispatchTouchEvent(ev);
    }

    /**
     * Runs through queueEvent so the renderer receives the new pages on the GL thread that owns
     * its context.
     */
    private class ContentUpdateTask implements Runnable {

        private final PageTriple range;

        private ContentUpdateTask(PageTriple range) {
            this.range = range;
        }

        @Override
        public void run() {
            renderer.setTextures(range);
        }
    }
}
