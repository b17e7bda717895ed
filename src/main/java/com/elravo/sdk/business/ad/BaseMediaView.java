/*
 * Hosts one media view supplied by a MediaAdapter. Setting a new adapter swaps the old view out,
 * and destroy hands the view back to its adapter for teardown.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.sdk.business.adn.adapter.MediaAdapter;

/**
 * Ad MediaView container.
 */
public class BaseMediaView extends FrameLayout {
    private MediaAdapter mNativeAdapter;
    private View         mLastRealMediaView;

    public BaseMediaView(Context context) {
        this(context, null);
    }

    public BaseMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNativeAd(MediaAdapter mediaAdapter, ViewGroup.LayoutParams params) {
        // A null adapter or a null media view leaves the current view and adapter untouched.
        if (mediaAdapter == null) {
            return;
        }

        View curMediaView = mediaAdapter.getMediaView();

        if (curMediaView == null) {
            return;
        }

        // The old view is destroyed through its own adapter before the fields are overwritten,
        // because destroy acts only when both are set.
        if (mLastRealMediaView != null) {
            destroy();
        }
        mLastRealMediaView = curMediaView;

        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mLastRealMediaView.setLayoutParams(params);

        addView(mLastRealMediaView);

        mNativeAdapter = mediaAdapter;
        // Called after the view is added, so the adapter binds to a view that is already in this
        // container.
        mNativeAdapter.setNativeAdToMediaView(mLastRealMediaView);
    }

    public View getCurrentView() {
        return mLastRealMediaView;
    }

    /**
     * 消毁 View，并且将底层实现 destroy
     */
    public void destroy() {
        // Does nothing unless both are set, so a second call has no effect.
        if (mNativeAdapter != null && mLastRealMediaView != null) {
            mNativeAdapter.destroyMediaView(mLastRealMediaView);
            mNativeAdapter = null;
            removeView(mLastRealMediaView);
            mLastRealMediaView = null;
        }
    }

}
