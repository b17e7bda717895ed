/*
 * Base page that gives action-bar pages shared overlays (a loading view, a network error view, an
 * empty view and a progress dialog), fixed action-bar sizing, status-bar tinting and page
 * tracking. Each overlay is created lazily on first use and attached through addCustomView. Most
 * show and dismiss calls post their work through CommonUtils.runOnUiThread, so they can be called
 * from any thread. Loading is shown through one reused LoadingShowTask, normally posted 100 ms
 * late so that a quick dismiss cancels it. createView calls initActionBar, which sizes every
 * action bar and then sets the status-bar tint.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.UiTypeConfig;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.AbstractActionBarPage;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.dialog.ToastDialog;
import com.norveza.controller.container.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;

/**
 * 页面基类
 */
public abstract class BaseActionBarPage extends AbstractActionBarPage implements TrackerManager.PropertyCallback {

    private static final String TAG = "ActionBarState";

    private static final boolean DEBUG = AppConfig.DEBUG;

    private ToastDialog mToastDialog;

    private NetworkErrorView mNetworkErrorView;

    private LoadingView mLoadingView;

    private EmptyView mEmptyView;

    private EmptyView.Params mEmptyViewParams;

    private int mRootViewBackgroundColor = Integer.MAX_VALUE;

    /**
     * An empty name turns off the appear and disappear tracking in trackOnResume and trackOnPause,
     * so subclasses must override this to be tracked.
     */
    protected String getCurrentUTName() {
        return "";
    }

    /**
     * Attached as the spm value to the disappear event built in trackOnPause.
     */
    protected String getCurrentUTSpm() {return "";}

    public void showCenterLoadingView(String msg) {
        showLoadingView(msg, true, false);
    }

    public void showLoadingView() {
        showLoadingView(null);
    }

    /**
     * Under the type-two UI config the loader appears at once on the calling thread; otherwise it
     * appears after a 100 ms delay and can still be cancelled.
     */
    public void showLoadingView(String msg) {
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            showLoadingView(msg, false, true);
        } else {
            showLoadingView(msg, false, false);
        }
    }

    /**
     * One task object is reused. If it already exists, any queued post is removed first, so at
     * most one show is ever pending. Example: a call at 0 ms then dismissLoadingView at 50 ms
     * removes the post, and nothing appears. With isSync the task runs directly on the calling
     * thread, with no hop to the UI thread.
     */
    public void showLoadingView(String msg, boolean centerLoading, boolean isSync) {
        if (mLoadingShowTask == null) {
            mLoadingShowTask = new LoadingShowTask();
        } else {
            removeShowLoadingViewTask();
        }
        // The flag stays true after the task has run and is cleared only by
        // removeShowLoadingViewTask, so isLoadingViewShown also reports loading that was shown but
        // not yet dismissed.
        mLoadingShowTask.loadingPending = true;
        mLoadingShowTask.centerLoading = centerLoading;
        mLoadingShowTask.msg = msg;
        if (!isSync) {
            TaskScheduler.getInstance().getMainHandler().postDelayed(mLoadingShowTask, 100);
        } else {
            mLoadingShowTask.run();
        }
    }

    /**
     * Creates the loading view if needed but does not show it, so the message and color apply to
     * the next show.
     */
    protected void setLoadingMsg(final String msg, final int color) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createLoadingViewIfNeed();
                mLoadingView.setLoadingMsg(msg, color);
            }
        });
    }

    @Override
    public void finish() {}

    /**
     * Does nothing if showProgressDialog was never called, since the dialog is created there.
     */
    public void dismissProgressDialog() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToastDialog != null) {
                    mToastDialog.dismiss();
                }
            }
        });
    }

    /**
     * Clears the pending flag as well as removing the post, so isLoadingViewShown stops counting a
     * show that will now never run.
     */
    private void removeShowLoadingViewTask() {
        if (mLoadingShowTask != null) {
            mLoadingShowTask.loadingPending = false;
            TaskScheduler.getInstance().getMainHandler().removeCallbacks(mLoadingShowTask);
        }
    }

    /**
     * The queued show is cancelled before the hide is posted, so a delayed show cannot pop up
     * after the dismissal.
     */
    public void dismissLoadingView() {
        removeShowLoadingViewTask();
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.dismiss();
                }
            }
        });
    }

    /**
     * Shows at once, without the delayed task, on the same LoadingView instance, so
     * dismissLoadingView also hides it.
     */
    public void showTransparentLoadingView(final String message) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createLoadingViewIfNeed();
                mLoadingView.setLoadingMsg(message);
                mLoadingView.setTransparentBackground();
                mLoadingView.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    protected void setLoadingViewBg(final int color) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createLoadingViewIfNeed();
                mLoadingView.setBackgroundColor(color);
            }
        });
    }

    /**
     * After destroy the call is ignored. Before the view exists, the params are kept and handed
     * over when createEmptyViewIfNeed builds it.
     */
    public void setEmptyViewParams(EmptyView.Params params) {
        if (isDestroyed()) {
            return;
        }

        if (mEmptyView != null) {
            mEmptyView.setParams(params);
        } else {
            mEmptyViewParams = params;
        }
    }

    /**
     * The kept params go to the new view and are then cleared, so later setEmptyViewParams calls
     * go straight to the view.
     */
    private void createEmptyViewIfNeed() {
        if (isDestroyed())
            return;

        if (mEmptyView == null) {
            mEmptyView = new EmptyView(getContext());
            mEmptyView.setParams(mEmptyViewParams);
            mEmptyViewParams = null;
            addCustomView(mEmptyView);
        }
    }

    /**
     * 显示空页面
     */
    public void showEmptyView() {
        // The destroyed check runs when the method is called. createEmptyViewIfNeed checks again
        // on the UI thread, which is why mEmptyView may still be null below.
        if (isDestroyed()) {
            return;
        }

        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createEmptyViewIfNeed();
                if (mEmptyView != null) {
                    mEmptyView.show();
                }
            }
        });
    }

    /**
     * 收起空页面
     */
    public void dismissEmptyView() {
        if (isDestroyed()) {
            return;
        }

        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEmptyView != null) {
                    mEmptyView.dismiss();
                }
            }
        });
    }


    /**
     * Returns null while the page has no activity, and callers must allow for that.
     */
    public String getString(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getString(resId);
        }
        return null;
    }

    /**
     * Returns null while the page has no activity. configActionBar dereferences the result
     * directly, so it needs an attached activity.
     */
    public Resources getResources() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getResources();
        }
        return null;
    }

    /**
     * True when the view is visible or a show has been requested and not cancelled. Example: right
     * after showLoadingView with the 100 ms delay, the view is still hidden but the pending flag
     * makes this return true.
     */
    public boolean isLoadingViewShown() {
        if ((mLoadingView == null || !mLoadingView.isShown())
                && (mLoadingShowTask == null || !mLoadingShowTask.loadingPending)) {
            return false;
        }
        return true;
    }

    public void showNetErrorView() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.show();
            }
        });
    }

    /**
     * Null until one of the showNetErrorView or setter methods has run createErrorViewIfNeed on
     * the UI thread.
     */
    public NetworkErrorView getErrorView() {
        return mNetworkErrorView;
    }

    /**
     * A null or empty text keeps whatever error text the view already has.
     */
    public void showNetErrorView(final String errorText) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                if (!TextUtils.isEmpty(errorText)) {
                    mNetworkErrorView.setErrorText(errorText);
                }
                mNetworkErrorView.show();
            }
        });
    }

    /**
     * Unlike the one-argument form, both texts are always written, even when null or empty.
     */
    public void showNetErrorView(final String errorText, final String retryText) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.setErrorText(errorText);
                mNetworkErrorView.setRetryText(retryText);
                mNetworkErrorView.show();
            }
        });
    }

    protected void setNetErrorViewBg(final int color) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.setBackgroundColor(color);
            }
        });
    }

    protected void setNetErrorViewTextColor(final int color) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createErrorViewIfNeed();
                mNetworkErrorView.setTextColor(color);
            }
        });
    }



    public void dismissNetErrorView() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNetworkErrorView != null) {
                    mNetworkErrorView.dismiss();
                }
            }
        });
    }

    public boolean isNetErrorViewShown() {
        return mNetworkErrorView != null && mNetworkErrorView.isShown();
    }

    /**
     * The alpha argument is not used; the bar reapplies its own stored background alpha.
     */
    protected void onSetActionBarAlpha(int alpha) {
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.reapplyBackgroundAlpha();
        }
    }

    /**
     * initActionBar runs after super.createView, so the action bars it looks up exist by then.
     */
    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.createView(container, savedInstanceState);
        initActionBar();
        return contentView;
    }

    protected void onRetryClicked(View view) {

    }

    /**
     * The error view sends retry taps to onRetryClicked. Marking it clickable lets it take touches
     * instead of passing them to the content underneath.
     */
    public void createErrorViewIfNeed() {
        if (mNetworkErrorView == null) {
            mNetworkErrorView = new NetworkErrorView(getContext());
            mNetworkErrorView.setRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClicked(v);
                }
            });
            addCustomView(mNetworkErrorView);
            mNetworkErrorView.setClickable(true);
        }
    }

    /**
     * The page's own bar gets no left title, a visible back image and no shadow. Both it and a
     * context action bar, when present, get the same sizing from configActionBar, and the
     * status-bar tint is set last.
     */
    public void initActionBar() {
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setLeftTitle(null);
            actionBar.setBackImageViewVisible(true);
            showActionBarShadow(false);
            configActionBar(actionBar);

        }
        View actionBarView = getContextActionBar();
        if (actionBarView instanceof ActionBar) {
            ActionBar contextActionBar = (ActionBar) actionBarView;
            configActionBar(contextActionBar);
        }
        onSetStatusBarColor();
    }

    /**
     * The float is truncated to int for Drawable.setAlpha, which uses 0 to 255. For example, 127.9
     * becomes 127.
     */
    public void hideActionBarBottomLine(float alpha) {
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            View bottomLine = actionBar.getBottomLine();
            if (bottomLine != null) {
                Drawable background = bottomLine.getBackground();
                if (background != null) {
                    background.setAlpha((int) alpha);
                }
            }
        }
    }

    @Override
    public ActionBar getDefaultContextActionBar() {
        ActionBar actionBar = super.getDefaultContextActionBar();
        configActionBar(actionBar);
        return actionBar;
    }

    /**
     * Both branches set the same tint color; only whether tinting is enabled depends on support.
     */
    public void onSetStatusBarColor() {
        if (SystemBarHelper.isSupportedSystemBarTint()) {
            setStatusBarTintEnabled(true);
            setStatusBarTintColor(SystemBarHelper.COLOR_SHADOW);
        } else {
            setStatusBarTintEnabled(false);
            setStatusBarTintColor(SystemBarHelper.COLOR_SHADOW);
        }
    }

    /**
     * Returns null when tinting is unsupported, which makes onProcessTintView remove the tint
     * view.
     */
    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        if (!SystemBarHelper.isSupportedSystemBarTint()) {
            return null;
        }
        return super.getSystemBarTintManager();
    }

    @Override
    protected void onSetActionBarPadding() {
        super.onSetActionBarPadding();
    }

    /**
     * With tint support the tint view is shown and its height forced to the status-bar height,
     * building layout params if it has none. Otherwise it is hidden and removed from its parent,
     * so it takes no space.
     */
    @Override
    public void onProcessTintView(View tintView) {
        super.onProcessTintView(tintView);
        if (tintView != null) {
            if (SystemBarHelper.isSupportedSystemBarTint() && getSystemBarTintManager() != null) {
                tintView.setVisibility(View.VISIBLE);
                int statusBarHeight = SystemBarHelper.getStatusBarHeight();
                ViewGroup.LayoutParams params = tintView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                }
                params.height = statusBarHeight;
                tintView.setLayoutParams(params);
            } else {
                tintView.setVisibility(View.GONE);
                ViewParent parent = tintView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(tintView);
                }
            }
        }
    }

    /**
     * Appear is reported whenever a name exists, but disappear in trackOnPause also honours
     * isSkipTracker, so a skipped page logs appear without disappear.
     */
    @Override
    public void trackOnResume() {
        super.trackOnResume();
        final String utKey = getCurrentUTName();
        if (!TextUtils.isEmpty(utKey)) {
            // 页面显示
            TrackerManager.getInstance().onPageAppear(utKey);
        }
    }

    /**
     * Empty hook that subclasses can override to add properties to the disappear event before it
     * is sent.
     */
    @Override
    public void onUtWithProperty(TrackerManager.PageEvent event) {

    }

    /**
     * The event is passed to onUtWithProperty before it is sent to onPageDisappear.
     */
    @Override
    public void trackOnPause() {
        super.trackOnPause();
        final String utKey = getCurrentUTName();
        if(!isSkipTracker()) {
            if (!TextUtils.isEmpty(utKey)) {

                //页面消失
                TrackerManager.PageEvent pageEvent = new TrackerManager.PageEvent();

                pageEvent.setPageName(getCurrentUTName())
                        .setSpmCnt(getCurrentUTSpm());
                onUtWithProperty(pageEvent);
                TrackerManager.getInstance().onPageDisappear(pageEvent);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.d(TAG, "onPause(), state pause, state class name = " + this.getClass().getName());
        }
    }

    /**
     * Cancels any queued delayed show so it cannot create a loading view after the page is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeShowLoadingViewTask();
    }

    /**
     * Shared by showLoadingView and removeShowLoadingViewTask; it is null until the first
     * showLoadingView call.
     */
    private LoadingShowTask mLoadingShowTask;

    /**
     * The dialog is created once with the current activity and then reused for later calls.
     */
    public void showProgressDialog(final String msg) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToastDialog == null) {
                    mToastDialog = new ToastDialog(getActivity());
                }
                mToastDialog.showLoading(msg);
            }
        });
    }

    /**
     * Double-tapping the action bar scrolls the root container to the top after the parent class
     * has handled the tap.
     */
    @Override
    public void onActionBarDoubleClick() {
        super.onActionBarDoubleClick();
        com.bravadex.android.scroll.ScrollUtils.scrollToTop(getRootContainer());
    }

    /**
     * The top padding is the status-bar height from ActionBar. The total height is the
     * action_bar_height dimen plus that padding, and the top margin is SystemBarHelper's
     * status-bar height minus it. Example: padding 24, dimen 48, helper 24 gives height 72 and
     * margin 0; if the helper reports 0, the margin is -24, pulling the bar up over the padding.
     * Height and margin change only with margin layout params; the padding is always applied.
     */
    private void configActionBar(ActionBar actionBar) {
        int actionBarHeight = ActionBar.getStatusBarHeight(getContext());
        int statusBarHeight = SystemBarHelper.getStatusBarHeight();

        actionBar.setPadding(0, actionBarHeight, 0, 0);
        actionBar.setBottomLineVisibility(View.GONE);

        int marginTop = statusBarHeight - actionBarHeight;
        ViewGroup.LayoutParams params = actionBar.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            int actionBarHeightByDimen = (int) getResources().getDimension(R.dimen.action_bar_height);
            int totalHeight = actionBarHeightByDimen + actionBarHeight;
            marginLayoutParams.height = totalHeight;
            marginLayoutParams.topMargin = marginTop;
            actionBar.setLayoutParams(params);
        }
    }

    /**
     * Runs on the main handler or directly, showing the loading view centered or normally with the
     * message captured when it was scheduled.
     */
    private class LoadingShowTask implements Runnable {

        public boolean loadingPending;

        public boolean centerLoading = false;

        public String msg;

        @Override
        public void run() {
            createLoadingViewIfNeed();
            mLoadingView.setLoadingMsg(msg);
            if (centerLoading) {
                mLoadingView.showCenterLoading();
            } else {
                mLoadingView.show();
            }
        }
    }

    /**
     * Builds the view through the overridable createLoadingView and attaches it once; later calls
     * reuse it.
     */
    private void createLoadingViewIfNeed() {
        if (mLoadingView == null) {
            mLoadingView = createLoadingView();
            addCustomView(mLoadingView);
        }
    }

    /**
     * Subclasses can override this to supply their own LoadingView. It is called at most once per
     * page, on the first loading request.
     */
    protected LoadingView createLoadingView() {
        return new LoadingView(getContext());
    }
}
