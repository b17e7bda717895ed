/*
 * Wraps a view in a FrameLayout that polls its visibility once a second on a Handler while
 * attached to a window. It calls an OnBannerShowListener the first time the check passes.
 * Attaching starts the polling and detaching cancels it. A passed check stops polling until the
 * next attach.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elravo.sdk.util.ViewVisibilityUtils;

public class BannerShowMonitor extends FrameLayout {

    private static final long CHECK_INTERVAL_MS = 1000L;

    private ShowCheckRunnable checkTask;
    private Handler handler;
    private OnBannerShowListener listener;
    /**
     * Guards start and stop, so repeated attach or detach events keep at most one check chain
     * posted.
     */
    private boolean checking = false;

    public BannerShowMonitor(Context context) {
        super(context);
    }

    public BannerShowMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerShowMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setViewShowListener(OnBannerShowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startChecking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopChecking();
    }

    private void startChecking() {
        if (!checking) {
            checking = true;
            if (null == handler) {
                // Created lazily during attach, so it binds to the looper of the thread that
                // attaches the view.
                handler = new Handler();
            }
            checkTask = new ShowCheckRunnable();
            handler.post(checkTask);
        }
    }

    private void stopChecking() {
        if (checking) {
            checking = false;
            if (null != checkTask) {
                handler.removeCallbacks(checkTask);
            }
        }
    }

    private class ShowCheckRunnable implements Runnable {
        @Override
        public void run() {
            // The value 50 is passed as given to ViewVisibilityUtils.isVisible. Polling stops
            // before the callback, so a re-attach after a show starts a new round that can report
            // again.
            if (ViewVisibilityUtils.isVisible(BannerShowMonitor.this, 50)) {
                //曝光了
                stopChecking();
                if (null != listener) {
                    listener.onBannerShow();
                }
            } else {
                // Otherwise the task re-posts itself and checks again every CHECK_INTERVAL_MS
                // until the view shows or is detached.
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    }

    public interface OnBannerShowListener {
        void onBannerShow();
    }

}
