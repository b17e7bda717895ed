package com.norveza.controller.ad.common.view.feed.interaction;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.controller.ad.common.utils.WeakHandler;
import com.norveza.controller.ad.common.view.VisibilityChecker;

import java.util.List;

/**
 * Zero-size probe added into an ad container. While attached, it checks the container once a
 * second until VisibilityChecker reports it visible at threshold 20. It then calls onExposed once
 * and stops polling; a callback set while attached, for the next ad bound, starts it again.
 */
public class ExposureView extends View implements WeakHandler.MessageListener {
    private WeakHandler handler = new WeakHandler(this);
    private Context mContext;
    private View container;
    private int adType;
    private List<View> clickViews;
    private List<View> creativeViews;
    private ExposureCallback callback;
    private boolean attached = false;


    public ExposureView(Context context, View container) {
        super(context);
        this.mContext = context;
        this.container = container;
        // Zero width and height, so the probe takes no space in the container's layout.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // A message still queued after stopExposureCheck is dropped here instead of restarting
            // the loop.
            if (!attached) {
                return;
            }
            boolean visible = VisibilityChecker.isVisible(container, 20, adType);
            if (visible) {
                // Polling stops before the callback, so exposure fires at most once per attach and
                // callback; detaching and reattaching, or setting a callback, starts a fresh check.
                stopExposureCheck();
                if (callback != null) {
                    callback.onExposed(container);
                }
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setCallBack(ExposureCallback callback) {
        this.callback = callback;
        if (isAttachedToWindow()) {
            startExposureCheck();
        }
    }

    public void setRefClickViews(List<View> clickViews) {
        this.clickViews = clickViews;
    }

    public void setRefCreativeViews(List<View> creativeViews) {
        this.creativeViews = creativeViews;
    }

    public void clearListeners() {
        bindClickListeners(clickViews, null);
        bindClickListeners(creativeViews, null);
    }

    public void bindClickListeners(List<View> views, OnClickListener listener) {
        if (views != null && !views.isEmpty()) {
            for (View view : views) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startExposureCheck();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopExposureCheck();
    }

    private void startExposureCheck() {
        // The guard keeps a repeated attach from starting a second polling chain alongside the
        // first.
        if (attached) {
            return;
        }
        attached = true;
        handler.sendEmptyMessage(1);
    }

    private void stopExposureCheck() {
        if (!attached) {
            return;
        }
        attached = false;
        handler.removeCallbacksAndMessages(null);
    }

    public interface ExposureCallback {
        void onExposed(View view);
    }
}
