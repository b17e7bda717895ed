/*
 * Drives one cold-start splash on an activity: the constructor lays a full-screen
 * TopViewAdSplashPageView over the content and routes its ad events to a TopViewAdController.
 * requestShow either finishes at once when ColdSplashManager is idle or registers for the ad, and
 * onAdReady shows the first delivery. Each ending, whether skip, close, no ad or a missing ad,
 * goes through finishWithReason, which tears the view down on the UI thread, unregisters and calls
 * the FinishCallback. Only the first teardown has effect, because it sets splashView to null.
 */
package com.norveza.splash;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.ad.splash.SplashAdData;
import com.norveza.ad.splash.SplashAdRecord;
import com.norveza.ad.splash.SplashEventListener;
import com.norveza.ad.topview.TopViewAdController;
import com.norveza.ad.topview.TopViewAdView;
import com.norveza.activity.ActionBarActivity;
import com.norveza.app.utils.PerfTracker;
import com.norveza.app.utils.T6Reason;

public class SplashAdController implements ColdSplashManager.AdReadyListener {

    public interface FinishCallback {
        void onSplashFinished();
    }

    /**
     * Events from the page view; skip, close and no-ad each lead to finishWithReason, while click
     * and exposure do not.
     */
    private final SplashEventListener adListener = new SplashAdRecord() {
        @Override
        public void onClick(SplashAdData result) {
            super.onClick(result);
            topViewAdController.onAdClick();
        }

        @Override
        public void onSkipClick(SplashAdData result) {
            finishWithReason(T6Reason.AD_SKIPPED);
            super.onSkipClick(result);
            topViewAdController.onAdClick();
        }

        @Override
        public void onRequestSuccAdExist(SplashAdData result) {
            super.onRequestSuccAdExist(result);
            topViewAdController.bindAd(result);
        }

        @Override
        public void onExpo(SplashAdData result) {
            super.onExpo(result);
        }

        @Override
        public void onSplashClosed(SplashAdData result, boolean isManual, int errCode, int faceCode) {
            super.onSplashClosed(result, isManual, errCode, faceCode);
            // Example: a manual close gives TIME_OVER, a non-manual close with code 6 gives
            // TIMEOUT, and any other code, such as 8, gives ERROR.
            T6Reason finishReason = isManual ? T6Reason.TIME_OVER
                    : errCode == 6 ? T6Reason.TIMEOUT : T6Reason.ERROR;
            // Teardown is deferred until the top-view controller runs the runnable, so the splash
            // view stays attached while that controller handles the close.
            topViewAdController.close(isManual,
                    new Runnable() {
                        @Override
                        public void run() {
                            finishWithReason(finishReason);
                        }
                    });
        }

        @Override
        public void onNoAd() {
            super.onNoAd();
            finishWithReason(T6Reason.NO_SUPPORT);
        }
    };

    private final TopViewAdController topViewAdController;
    private Activity mActivity;
    private SplashPageView splashView;
    private FinishCallback finishCallback;

    /**
     * Set by the first onAdReady; every later delivery returns early.
     */
    private boolean requested = false;

    public SplashAdController(ActionBarActivity activity, final FinishCallback finishCallback) {
        mActivity = activity;
        splashView = new TopViewAdSplashPageView(activity);
        splashView.setSplashAdListener(adListener);
        // The cast holds because splashView was just built as a TopViewAdSplashPageView.
        topViewAdController = new TopViewAdController((TopViewAdView) splashView);
        this.finishCallback = finishCallback;
        activity.addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void requestShow() {
        if (ColdSplashManager.getInstance().isIdle()) {
            // 未加载启动广告，关闭
            finishWithReason(T6Reason.ERROR);
        } else {
            ColdSplashManager.getInstance().register(this);
        }
    }

    private void finishWithReason(final T6Reason reason) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second finish, such as a skip followed by a close, finds the view gone and
                // does nothing.
                if (splashView == null) {
                    return;
                }
                PerfTracker.markAdDisappear(reason);
                splashView.setVisibility(View.GONE);
                ViewGroup parentView = (ViewGroup) splashView.getParent();
                if (parentView != null) {
                    parentView.removeView(splashView);
                }
                splashView.onDestroy();
                splashView = null;

                // Unregistering the last waiter resets ColdSplashManager to IDLE and drops its ad.
                ColdSplashManager.getInstance().unregister(SplashAdController.this);
                if (finishCallback != null) {
                    finishCallback.onSplashFinished();
                }

                mActivity = null;
            }
        });

    }

    public void onResume() {
        if (splashView != null) {
            splashView.onResume();
        }
    }

    @Override
    public void onAdReady(SplashAdData splashAdData) {
        if (requested) {
            return;
        }
        requested = true;
        if (splashView == null || splashAdData == null) {
            finishWithReason(T6Reason.NO_STRATEGY);
        } else {
            splashView.showSplash(splashAdData);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed whenever the activity forwards it here, so it cannot leave the splash;
        // other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
