/*
 * Shows a pull-to-refresh container whose content is a NorvezaBrowserView and whose header is a
 * NorvezaHeaderLoadingLayout. The base class builds both parts through createWebView and
 * createHeaderLoadingLayout. The header factory also stores the header in a field, so the hint,
 * colour, result-text and icon setters can pass their values to it. notifyStateChanged lets the
 * superclass act first, then turns the state code into a call on an optional listener. Every
 * setter except setLoadingHeaderPaddingTop uses the header without a null check, so they may only
 * be called after the header has been created.
 */
package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.norveza.UiTypeConfig;
import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.android.ui.pullrefresh.PullToRefreshBrowserView;
import com.norveza.browser.NorvezaBrowserView;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.controller.web.R;

/**
 * Pull-to-refresh host that uses a NorvezaBrowserView as content and keeps a typed reference to its
 * header so callers can restyle hints and result texts.
 */
public class NorvezaPullToRefreshWebView extends PullToRefreshBrowserView<SqBrowserView> {

    /**
     * Assigned only in createNorvezaHeaderLoadingLayout and null until then.
     */
    private NorvezaHeaderLoadingLayout headerLoadingLayout;

    /**
     * Optional; while null, notifyStateChanged returns right after the superclass call.
     */
    private OnPullRefreshStateChangedListener stateChangedListener;

    /**
     * Callbacks fired from notifyStateChanged, one per handled state code.
     */
    public interface OnPullRefreshStateChangedListener {
        /**
         * fraction is the header's getOnPullScale value at the moment state 2 is reported.
         */
        void onPulling(float fraction);

        void onRefreshing();

        void onReset();

        void onRefreshComplete();
    }
    
    public NorvezaPullToRefreshWebView(Context context) {
        super(context);
    }

    public NorvezaPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorvezaPullToRefreshWebView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public NorvezaHeaderLoadingLayout getNorvezaHeaderLoadingLayout() {
        return headerLoadingLayout;
    }

    @Override
    public SqBrowserView createWebView(Context context, AttributeSet attrs) {
        // attrs is not passed on; the browser view is built from the context alone.
        return new NorvezaBrowserView(context);
    }

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context,
                                                      AttributeSet attrs) {
        // Going through the typed factory stores the header field as a side effect of the base
        // class building its header.
        return createNorvezaHeaderLoadingLayout(context, attrs);
    }

    /**
     * An override that skips this method leaves headerLoadingLayout null, and then the setters
     * below and notifyStateChanged for state 2 dereference null.
     */
    protected NorvezaHeaderLoadingLayout createNorvezaHeaderLoadingLayout(Context context,
                                                                  AttributeSet attrs) {
        headerLoadingLayout = new NorvezaHeaderLoadingLayout(context, attrs);
        // The type-one UI shows the same loading string for the pull, release and refreshing
        // phases. The other UI sets loading mode 2 instead and keeps the header's own labels.
        if (UiTypeConfig.getInstance().isTypeOne()) {
            String refreshHintText = getResources().getString(
                    R.string.pull_to_refresh_loading);
            headerLoadingLayout.setPullLabel(refreshHintText);
            headerLoadingLayout.setReleaseLabel(refreshHintText);
            headerLoadingLayout.setRefreshingLabel(refreshHintText);
        } else {
            headerLoadingLayout.setLoadingMode(2);
        }
        return headerLoadingLayout;
    }

    public void setLoadingHeaderPaddingTop(int py) {
        // Only the top padding changes; left, right and bottom are re-read from the view so they
        // stay as they are. The null check makes this a no-op before the header exists.
        if (headerLoadingLayout != null) {
            headerLoadingLayout.setPadding(
                    headerLoadingLayout.getPaddingLeft(),
                    py,
                    headerLoadingLayout.getPaddingRight(),
                    headerLoadingLayout.getPaddingBottom());
        }
    }

    public void setHintEMS(int value) {
        // Unlike setLoadingHeaderPaddingTop, this setter and the ones after it have no null check.
        headerLoadingLayout.setHintEMS(value);
    }

    public void setInitHint(String text) {
        headerLoadingLayout.setPullLabel(text);
    }

    public void setReleaseHint(String text) {
        headerLoadingLayout.setReleaseLabel(text);
    }

    public void setRefreshingHint(String text) {
        headerLoadingLayout.setRefreshingLabel(text);
    }

    public void setNetErrorHint(String text) {
        headerLoadingLayout.setNetErrorText(text);
    }

    public void setRefreshHintTextColorRes(int resId) {
        headerLoadingLayout.setRefreshHintTextColorRes(resId);
    }

    public void setPullRefreshSuccess(String text) {
        headerLoadingLayout.setSuccessSurface(text);
    }

    public void setPullRefreshNoNetWork(String text) {
        headerLoadingLayout.setNoNetworkSurface(text);
    }

    public void setPullRefreshFail(String text) {
        headerLoadingLayout.setFailSurface(text);
    }

    public void setPullRefreshWhiteIcon(boolean isWhiteIcon) {
        headerLoadingLayout.setWhiteIcon(isWhiteIcon);
    }

    @Override
    protected void notifyStateChanged(int state, boolean flag) {
        // The superclass runs first, so the listener sees the state only after the base class has
        // applied it.
        super.notifyStateChanged(state, flag);
        if (stateChangedListener == null) {
            return;
        }
        // Code 2 maps to onPulling, 1 to onRefreshComplete, 3 to onRefreshing and 4 to onReset;
        // any other code reaches no callback.
        if (state == 2) {
            stateChangedListener.onPulling(headerLoadingLayout.getOnPullScale());
        } else if (state == 1) {
            stateChangedListener.onRefreshComplete();
        } else if (state == 3) {
            stateChangedListener.onRefreshing();
        } else if (state == 4) {
            stateChangedListener.onReset();
        }
    }

    public void setOnPullRefreshStateChangedListener(OnPullRefreshStateChangedListener listener) {
        // Passing null turns the callbacks off.
        stateChangedListener = listener;
    }
}
