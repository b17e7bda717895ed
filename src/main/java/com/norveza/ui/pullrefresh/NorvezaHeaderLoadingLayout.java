/*
 * A pull-to-refresh header with an animated icon and one hint line. The hint switches among the
 * pull, release and refreshing labels as LoadingLayout calls its state methods. While the user
 * drags, onPull feeds the clamped pull scale to the icon as a single frame; startRefreshing sets
 * the full-pull frame and then starts the icon looping. After a refresh, the surface methods hide
 * the icon and show a result or a no-network message, and resetState shows the icon again and
 * stops it. Labels are only stored until a state method passes one to setMessageText.
 */
package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.controller.ui.R;
import com.norveza.UiTypeConfig;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

public class NorvezaHeaderLoadingLayout extends LoadingLayout {
    protected TextView hintTextView;
    protected HeaderLoadingAnimView iconView;
    private View headerContainer;

    protected CharSequence pullLabel;
    protected CharSequence refreshingLabel;
    protected CharSequence releaseLabel;
    protected CharSequence netErrorText;

    /**
     * Last scale passed to onPull, kept before clamping, so it can exceed 1.
     */
    private float pullScale;
    private boolean whiteIcon = false;

    public NorvezaHeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setWhiteIcon(boolean whiteIcon) {
        this.whiteIcon = whiteIcon;
    }

    private void init() {
        setBackgroundColorRes(R.color.c6);
        headerContainer = findViewById(R.id.header_pull_container);
        iconView = (HeaderLoadingAnimView) findViewById(R.id.header_pull_icon_view);

        // In UI type two the icon is forced to a 25dp square, with new layout params if it has
        // none.
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            int size = CommonUtils.dip2px(AppContextHolder.getApplication(), 25);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(size, size);
            } else {
                layoutParams.height = size;
                layoutParams.width= size;
            }
            iconView.setLayoutParams(layoutParams);
        }
        hintTextView = (TextView) findViewById(R.id.header_pull_refresh_text);
    }

    @Override
    protected View createContentView(Context context, ViewGroup parent, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.norveza_header_loading_layout, parent, false);
    }

    @Override
    public int getContentSize() {
        // Reports the measured height, which is 0 until the header has been measured.
        return getMeasuredHeight();
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    /**
     * The header has no last-updated line, so this label is ignored.
     */
    @Override
    public void setLastUpdatedLabel(CharSequence label) {

    }

    public void setNetErrorText(String netErrorText) {
        this.netErrorText = netErrorText;
    }

    public void setRefreshHintTextColor(int color) {
        hintTextView.setTextColor(color);
    }

    public void setRefreshHintTextColorRes(int resId) {
        DynamicAttrs.setTextColor(getContext(), hintTextView, resId);
    }

    public void setBackgroundColorRes(int color) {
        DynamicAttrs.setBackground(getContext(), this, color);
    }

    @Override
    protected void startRefreshing() {
        // onPull must run before startLoading: in mode 1 setAnimValue turns rotation off, and
        // startLoading turns it back on.
        onPull(1);
        setMessageText(refreshingLabel);
        iconView.startLoading();
    }

    @Override
    protected void showPullState() {
        setMessageText(pullLabel);
    }

    @Override
    protected void showReleaseState() {
        setMessageText(releaseLabel);
    }

    @Override
    protected void resetState() {
        // The icon may have been hidden by a success or no-network surface, so it is shown again
        // before any running animation is cancelled.
        iconView.setVisibility(View.VISIBLE);
        // cancelAnimation() is called only while the icon is animating.
        if (iconView.isAnimating()) {
            iconView.cancelAnimation();
        }
    }

    @Override
    public void onPull(float scale) {
        if (AppConfig.DEBUG) {
            AppLog.debug("NorvezaHeaderLoadingLayout", "onPull scale:" + scale);
        }
        iconView.setVisibility(View.VISIBLE);
        pullScale = scale;
        // An overscroll scale such as 1.4 is stored as is in pullScale, but the icon receives 1.0,
        // its full-pull frame.
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        iconView.setAnimValue(scale);
    }

    public void setNoNetworkSurface(CharSequence messageText) {
        iconView.setVisibility(View.GONE);
        iconView.cancelAnimation();
        // Uses the given text first and netErrorText next; if both are empty, the previous hint
        // text stays.
        if (!TextUtils.isEmpty(messageText)) {
            setMessageText(messageText);
        } else if (!TextUtils.isEmpty(netErrorText)) {
            setMessageText(netErrorText);
        }
    }

    public void setSuccessSurface(CharSequence messageText) {
        // An empty message falls back to pullLabel; if that is empty too, setMessageText hides the
        // hint line.
        if (TextUtils.isEmpty(messageText)) {
            messageText = pullLabel;
        }
        iconView.setVisibility(View.GONE);
        iconView.cancelAnimation();
        setMessageText(messageText);
    }

    public void setFailSurface(CharSequence messageText) {
        // A failure leaves the icon as it is, and an empty message keeps the previous hint text.
        setHintText(messageText);
    }

    public void setHintText(CharSequence hintText) {
        if (!TextUtils.isEmpty(hintText)) {
            setMessageText(hintText);
        }
    }

    public void setHintEMS(int ems) {
        hintTextView.setEms(ems);
    }

    public float getOnPullScale() {
        return pullScale;
    }

    private void setMessageText(CharSequence hintText) {
        if(hintTextView == null){
            return;
        }
        // An empty text hides the hint line instead of showing a blank line.
        if (TextUtils.isEmpty(hintText)) {
            hintTextView.setVisibility(View.GONE);
        } else {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(hintText);
        }
    }


    /**
     * Forwards the mode to the icon; it does nothing if the icon was not found in the inflated
     * layout.
     */
    public void setLoadingMode(int loadAnim) {
        if (iconView != null) {
            iconView.setLoadingMode(loadAnim);
        }
    }
}
