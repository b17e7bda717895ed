/*
 * A full-screen image browser that pages through the LaunchParams image list in a ViewPager. The
 * static launchers store the params in TempStore under a fixed key and start the activity;
 * onCreate reads them back and finishes at once if they are missing or hold no images. When the
 * params carry a non-empty open rect, the starting page zooms out of that rect and back press
 * plays the reverse close animation. Without a rect, the chrome (action bar and action view) is
 * shown straight away and normal activity transitions apply. Page changes refresh the index text
 * and the save button, and onDestroy evicts every image URL from the loader's memory cache.
 */
package com.norveza.image.browser;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ViewAnimUtils;
import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.activity.ActionBarActivity;
import com.norveza.android.AppConfig;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.support.global.AppLog;
import com.norveza.controller.main.R;
import com.norveza.image.browser.ui.BaseImagePagerAdapter;
import com.norveza.image.browser.ui.ImageActionView;
import com.norveza.image.browser.ui.ImageBrowserView;
import com.norveza.image.browser.ui.ZoomImageView;

import java.util.List;

/**
 * 通用图片浏览器
 */
public class ImageBrowserActivity extends ActionBarActivity {
    private static final String TAG = "ImageBrowserActivity";

    /**
     * Gates the debug log in the image-load listener of startOpenAnimation.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * 是否执行跳转动画
     */
    private boolean runOpenAnimation = false;

    /**
     * 启动参数
     */
    private LaunchParams launchParams;

    /**
     * 原点击图片的 rect
     */
    private Rect openRect;

    /**
     * viewpager
     */
    private ViewPager viewPager;

    /**
     * viewpager item 适配器
     */
    private ImageBrowserPagerAdapter pagerAdapter;

    /**
     * actionbar
     */
    private ActionBar mActionBar;

    /**
     * actionView,图片功能区块视图，包括文字指示器、保存按钮
     */
    private ImageActionView actionView;

    /**
     * 图片数量
     */
    private int mImageCount;

    /**
     * 启动图片浏览器
     * @param context context
     * @param params 启动参数
     */
    public static void launch(Context context, LaunchParams params) {
        // Starts this class itself; subclasses can use launchWithActivity to start their own class
        // with the same params.
        launchWithActivity(context, ImageBrowserActivity.class, params);
    }

    /**
     * 使用指定Activity的class启动图片浏览器
     * @param context context
     * @param activityClass 要启动的Activity
     * @param params 启动参数
     */
    public static void launchWithActivity(Context context, Class<? extends Activity> activityClass,
                                          LaunchParams params) {
        // A null context or null params returns silently without starting anything.
        if (params == null || context == null) {
            return;
        }

        boolean hasRect = isValidRect(params.getOpenRect());
        // The rect is kept only when the URL at the current index supports the open animation. For
        // example, a non-empty rect (10,20,110,220) with an unsupported URL is cleared, so
        // onCreate sees no rect and the animation type picks the transition instead.
        if (hasRect && !ImageUrlUtils.supportsOpenAnimation(params.getImageInfos().get(params.getCurrentIndex()).getUrl())) {
            // 当前图片不支持从原位置放大时，不使用位置信息
            params.setOpenRect(null);
            hasRect = false;
        }
        // Params travel through TempStore, not intent extras. onCreate reads the same key back,
        // so both keys must match.
        TempStore.put("image_browser_activity_data_params", params);
        // Only the brightness flag travels as an intent extra; everything else is read back from
        // TempStore.
        final Intent intent = new Intent(context, activityClass);
        intent.putExtra("need_change_window_brightness", params.isNeedChangeWindowBrightness());
        ActivityLauncher.startActivityFromContext(context, intent);
        if (hasRect) {
            // With a rect, the system transition is cleared, since the zoom from the rect stands
            // in for it.
            ActivityLauncher.clearTransition();
        } else {
            // FADE gives a fade, while LEFTRIGHT and any other type give the push-right
            // transition.
            switch (params.getAnimType()) {
                case FADE: {
                    ActivityLauncher.overrideFadeTransition();
                    break;
                }
                case LEFTRIGHT: {
                    ActivityLauncher.setPushRightTransition();
                    break;
                }
                default: {
                    ActivityLauncher.setPushRightTransition();
                    break;
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        setShowWindowColor(false);
        super.onCreate(savedInstanceState);

        Object paramsObj = TempStore.get("image_browser_activity_data_params");
        // The instanceof check covers both a missing entry and an object of another type; either
        // case leaves launchParams null and the activity finishes below.
        if (paramsObj instanceof LaunchParams) {
            launchParams = (LaunchParams) paramsObj;
        }
        // The return after finish keeps the rest of setup from touching absent params or an empty
        // list.
        if (launchParams == null || launchParams.getImageInfos() == null || launchParams.getImageInfos().isEmpty()) {
            finish();
            return;
        }
        // Runs before setContentView, because it may call setTheme, and it also sets openRect and
        // runOpenAnimation, which init reads.
        applyWindowMode();
        applyOrientation();
        setContentView(R.layout.image_browser_activity_layout);
        showActionBarShadow(false);

        mActionBar = getBdActionBar();
        if(mActionBar!=null){
            // The action bar starts hidden and is shown later by showChrome, according to the
            // params.
            mActionBar.setVisibility(View.GONE);
            setActionBarBackgroundColorResId(R.color.actionbar_img_background);
        }
        init();
    }

    /**
     * 获取启动参数
     * @return 启动参数
     */
    protected LaunchParams getLaunchParams() {
        return launchParams;
    }

    /**
     * 应用横竖启动
     */
    private void applyOrientation() {
        if(launchParams==null){
            return;
        }
        // An orientation is requested only when the current one differs from the params. For
        // example, a portrait screen with isPortrait false requests LANDSCAPE, and a matching
        // orientation requests nothing.
        if (CommonUtils.isPortrait(this) == launchParams.isPortrait()) {
            return;
        }
        if (launchParams.isPortrait() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 根据启动参数，设置浏览器状态栏模式
     */
    private void applyWindowMode() {
        final boolean isFullscreen = launchParams.isFullScreen();
        final Rect openRect = launchParams.getOpenRect();
        final boolean hasOpenAnimation = isValidRect(openRect);
        if (hasOpenAnimation) {
            // Kept as a copy, so the offset applied in openWithAnimation does not change the rect
            // inside the params.
            this.openRect = new Rect(openRect);
            this.runOpenAnimation = true;
        }

        // Not fullscreen and no animation switches to the no-title theme. Not fullscreen with an
        // animation only clears the fullscreen flag. Fullscreen leaves the window unchanged here.
        if (!isFullscreen && !hasOpenAnimation) {
            setTheme(android.R.style.Theme_NoTitleBar);
        } else if (!isFullscreen) {
            final Window window = getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    private void init() {
        actionView = findViewById(R.id.image_function_view);
        viewPager = findViewById(R.id.image_browser_viewpager);
        pagerAdapter = new ImageBrowserPagerAdapter(this);
        // Params and rect reach the adapter before data is set, so bindView can consult them on
        // the first bind.
        pagerAdapter.setLaunchParams(launchParams);
        pagerAdapter.setOpenRect(openRect);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setImageLoader(ImageLoader.getInstance());
        pagerAdapter.setData(launchParams.getImageInfos());
        final int currentIndex = launchParams.getCurrentIndex();
        // Jumps to the starting page without a smooth scroll.
        viewPager.setCurrentItem(currentIndex, false);
        actionView.setNightMode(SkinSettingManager.getInstance().isNightMode());
        bindListeners();

        // With the zoom, the chrome appears only when the animation ends or the image load fails;
        // otherwise it is shown now.
        if (runOpenAnimation) {
            openWithAnimation(currentIndex);
        } else {
            showChrome();
        }

        // Some devices, as decided by ImageBrowserDevices from manufacturer and model, render the
        // pager on a software layer.
        if (ImageBrowserDevices.needSoftwareLayer(Build.MANUFACTURER, Build.MODEL))
            viewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void bindListeners() {
        // Must run first because it sets mImageCount, which onPageSelected passes to setIndexText.
        updateIndexText();

        // Saving stays off until updateSaveState finds the current page's image loaded.
        actionView.setSaveEnable(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSaveState();
                if(launchParams.isShowIndex()){
                    actionView.setIndexText(position,mImageCount);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        actionView.setActionListener(new ImageActionView.ActionListener() {
            @Override
            public void onAction(ImageActionView.Action action) {
                // A subclass that returns true from handleAction takes over the action and the
                // default handling is skipped.
                if (handleAction(action)) {
                    return;
                }
                dispatchAction(action);
            }
        });
    }

    /**
     * 执行浏览器默认动作
     */
    private void dispatchAction(ImageActionView.Action action) {
        // Only SAVE_IMAGE has a default; other actions do nothing here.
        switch (action) {
            case SAVE_IMAGE:
                saveCurrentImage();
                break;
        }
    }

    private void updateIndexText() {
        mImageCount = launchParams.getImageInfos().size();
        if(launchParams.isShowIndex()){
            actionView.setIndexTextVisible(true);
            final int currentIndex = launchParams.getCurrentIndex();
            actionView.setIndexText(currentIndex,mImageCount);
        }else{
            actionView.setIndexTextVisible(false);
        }

    }

    /**
     * Called on page selection and after each adapter load. If the current page has no
     * ImageBrowserView yet, it returns and the save state stays as it was.
     */
    public void updateSaveState() {
        int currentItem = viewPager.getCurrentItem();
        View view = pagerAdapter.getItemView(currentItem);
        if (view instanceof ImageBrowserView == false) {
            return;
        }
        ImageBrowserView browserView = (ImageBrowserView) view;
        boolean imageLoaded = browserView.isImageLoaded();
        actionView.setSaveEnable(imageLoaded);
    }

    private void saveCurrentImage() {
        int currentItem = viewPager.getCurrentItem();
        // The pager position indexes the same list the adapter was given, so it picks the image on
        // screen.
        ImageInfo info = launchParams.getImageInfos().get(currentItem);
        if (info == null) {
            return;
        }
        String url = info.getUrl();

        ImageSaver saver = new ImageSaver(this);
        saver.saveImage(url);
    }

    private void openWithAnimation(final int position) {
        // Posted so that it runs after the views are laid out, when window locations and the page
        // view are available.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                View view = findViewById(android.R.id.content);
                if (view != null) {
                    // 将 openRect 按 contentView 在窗口中的 top 值偏移，转换为相对 contentView 的坐标
                    int[] contentLocation = new int[2];
                    view.getLocationInWindow(contentLocation);
                    int deltaY = contentLocation[1];

                    // The rect is in window coordinates. If the rect's top is 300 and the content
                    // view's top is 75, its top becomes 225 relative to the content.
                    openRect.offset(0, -deltaY);
                }
                View pageView = pagerAdapter.getItemView(position);
                if (pageView instanceof ImageBrowserView) {
                    final ImageBrowserView targeView = (ImageBrowserView) pageView;
                    startOpenAnimation(targeView, openRect);
                }
            }
        });
    }

    private void startOpenAnimation(final ImageBrowserView view, final Rect rect) {
        // Shows the chrome once the zoom-in ends.
        view.setOpenImageAnimationListener(new ZoomImageView.OpenAnimationListener(null) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showChrome();
            }
        });
        view.prepareOpenAnimation();
        // A loaded image animates at once; otherwise the listener waits for the load. On failure
        // it cancels the prepared animation and shows the chrome, then removes itself so it fires
        // only once.
        if (view.isImageLoaded()) {
            view.playOpenAnimation(rect);
        } else {
            view.addOnImageLoadListener(new ImageBrowserView.OnImageLoadListener() {
                @Override
                public void onFinish(boolean success) {
                    if (DEBUG)
                        AppLog.d(TAG, "====imageLoadFinish====" + success);
                    if (success)
                        view.playOpenAnimation(rect);
                    else {
                        view.cancelOpenAnimation();
                        showChrome();
                    }
                    view.removeOnImageLoadListener(this);
                }
            });
        }
    }

    public void toggleChrome() {
        // Shows the chrome only when both parts are hidden, and hides it if either is shown. With
        // the action bar visible and the action view hidden, the result is false and the action
        // bar is hidden.
        final boolean isVisibility = !(mActionBar.isShown() || actionView.isShown());
        setChromeVisible(isVisibility);
    }

    public void setChromeVisible(boolean isVisibility) {
        if (isVisibility) {
            // Showing respects the launch flags and skips parts already shown; hiding affects
            // whatever is shown, regardless of the flags.
            if (launchParams.isShowActionBar() && !mActionBar.isShown()) {
                ViewAnimUtils.animateVisibility(mActionBar, true, false, null);
            }
            if (launchParams.isShowActionView() && !actionView.isShown()) {
                ViewAnimUtils.animateVisibility(actionView, true, true, null);
            }
        } else {
            if (mActionBar.isShown()) {
                ViewAnimUtils.animateVisibility(mActionBar, false, true, null);
            }
            if (actionView.isShown()) {
                ViewAnimUtils.animateVisibility(actionView, false, false, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without an open animation, back works normally. Otherwise the chrome is hidden at once,
        // and finishing waits for the back transition's result.
        if (!runOpenAnimation) {
            super.onBackPressed();
            return;
        }
        setChromeVisibility(false);
        runBackTransition(new BackTransitionCallback() {
            @Override
            public void onTransitionFinish(int result) {
                ImageBrowserActivity.super.onBackPressed();
                // Both fade results use the fade pair, while RESULT_NONE uses no transition
                // because the close animation already returned the image to its rect.
                switch (result) {
                    case RESULT_FADE_FALLBACK:
                        overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
                        break;
                    case RESULT_FADE:
                        overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
                        break;
                    case RESULT_NONE:
                        overridePendingTransition(0, 0);
                        break;
                }
            }
        });
    }

    private void runBackTransition(final BackTransitionCallback callback) {
        int index = viewPager.getCurrentItem();
        // The rect belongs to the starting image, so a swipe to another page or a missing page
        // view falls back to a fade.
        if (index != launchParams.getCurrentIndex() ||
                pagerAdapter == null || !(pagerAdapter.getItemView(index) instanceof ImageBrowserView)) {
            callback.onTransitionFinish(BackTransitionCallback.RESULT_FADE);
            return;
        }

        final ImageBrowserView view = (ImageBrowserView) pagerAdapter.getItemView(index);
        // While the page is still animating, the callback is never called, so this back press is
        // dropped.
        if (view.isAnimating()) {
            return;
        }

        // Detaches the open-animation listener, whose end callback would show the chrome.
        view.setOpenImageAnimationListener(null);
        boolean started = view.playCloseAnimation(openRect, new Runnable() {
            @Override
            public void run() {
                callback.onTransitionFinish(BackTransitionCallback.RESULT_NONE);
            }
        });
        // If the close animation cannot start, the callback fires immediately with the fallback
        // fade.
        if (!started) {
            callback.onTransitionFinish(BackTransitionCallback.RESULT_FADE_FALLBACK);
        }
    }

    /**
     * Results that tell onBackPressed which exit transition to apply.
     */
    private interface BackTransitionCallback {
        int RESULT_NONE = 0;
        int RESULT_FADE = 1;
        int RESULT_FADE_FALLBACK = 2;

        void onTransitionFinish(int result);
    }

    /**
     * 按启动参数显示图片功能区和 actionbar
     */
    private void showChrome() {
        // Guards callers that can run before the params are known.
        if(launchParams == null){
            return;
        }
        setChromeVisibility(true);
    }

    /**
     * Unlike setChromeVisible, this switches visibility immediately without animation, and hiding
     * ignores the launch flags.
     */
    private void setChromeVisibility(boolean visibility) {
        if (visibility) {
            if (launchParams.isShowActionView()) {
                actionView.setVisibility(View.VISIBLE);
            }
            if (launchParams.isShowActionBar()) {
                if (mActionBar != null) {
                    mActionBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            actionView.setVisibility(View.GONE);
            if (mActionBar != null) {
                mActionBar.setVisibility(View.GONE);
            }
        }
    }
    private static boolean isValidRect(Rect rect) {
        // A null or empty rect (zero or negative width or height, such as (0,0,0,100)) means no
        // open animation.
        return rect != null && !rect.isEmpty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LaunchParams params = this.launchParams;
        if (params != null) {
            List<ImageInfo> imageInfos = params.getImageInfos();
            if (imageInfos != null && !imageInfos.isEmpty()) {
                // Null entries and empty URLs are skipped; every other URL is removed from the
                // loader's memory cache.
                for (ImageInfo imageInfo : imageInfos) {
                    if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getUrl())) {
                        ImageLoader.getInstance().removeFromMemory(imageInfo.getUrl());
                    }
                }
            }
        }
    }

    /**
     * Binds each ImageInfo to an ImageBrowserView and routes clicks and load completion back to
     * the activity.
     */
    private static class ImageBrowserPagerAdapter extends BaseImagePagerAdapter<ImageInfo> {
        private ImageBrowserActivity activity;
        private LaunchParams launchParams;
        private Rect openRect;
        /**
         * Ensures only the first bind of the starting position can arm the open animation. If that
         * page is later rebound after scrolling away and back, it loads without the animation.
         */
        private boolean firstOpenPending = true;

        public ImageBrowserPagerAdapter(ImageBrowserActivity activity) {
            super(activity);
            this.activity = activity;
        }

        public void setLaunchParams(LaunchParams launchParams) {
            this.launchParams = launchParams;
        }

        public void setOpenRect(Rect openRect) {
            this.openRect = openRect;
        }

        @Override
        protected void bindView(ImageBrowserView view, ImageInfo data, int position) {
            String url = data.getUrl();
            String type = data.getType();
            if (firstOpenPending && launchParams.getCurrentIndex() == position) {
                view.setRunOpenAnimation(isValidRect(openRect));
                firstOpenPending = false;
            }
            view.loadImage(url, type);
        }

        @Override
        protected void onItemClick(View v, int position) {
            LaunchParams.BrowseMode mode = launchParams.getBrowseMode();
            // PREVIEW closes the browser and DETAILS toggles the chrome; any other mode ignores
            // the tap.
            if (mode == LaunchParams.BrowseMode.PREVIEW) {
                activity.onBackPressed();
            } else if (mode == LaunchParams.BrowseMode.DETAILS) {
                activity.toggleChrome();
            }
        }

        @Override
        protected void loadFinish() {
            super.loadFinish();
            // Re-checks whether the current page's image is loaded so the save button can be
            // enabled.
            activity.updateSaveState();
        }
    }

    /**
     * Hook for subclasses; returning true consumes the action so dispatchAction is skipped.
     */
    protected boolean handleAction(ImageActionView.Action action) {
        return false;
    }
}
