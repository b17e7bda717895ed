/*
 * Attaches a zero-sized view inside the ad container that polls its target's visibility and calls
 * ShowCallback once at least half of the target is visible. It also sets or clears click listeners
 * on the click and creative view lists it keeps. The attached flag is the polling state.
 * startChecking sets it and posts the first check, and stopChecking clears it and drops queued
 * messages. Each check either stops polling and fires the callback, or posts itself again 300 ms
 * later. Polling starts when the view is attached to a window or a callback is set while it is
 * attached, and stops on detach or after firing.
 */
package com.elravo.adn.huichuan.view.feed.event;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.utils.MessageHandler;
import com.elravo.sdk.util.ViewVisibilityUtils;

import java.util.List;

/**
 * 挂在广告viewgroup下的空view，轮询检测目标view可视面积是否达到50%，达到时回调曝光；
 * 同时统一设置点击view和创意view的点击监听
 */
public class InteractionView extends View implements MessageHandler.MessageListener {

    private static final int MSG_CHECK_VISIBLE = 1;

    public interface ShowCallback {
        void onShow(View rootView);
    }

    private MessageHandler handler = new MessageHandler(this);
    private View target;
    private Context context;
    private int adType;
    private List<View> clickViews;
    private List<View> creativeViews;
    private ShowCallback callback;
    /**
     * True while a polling chain is active. This flag tracks the chain, not whether the view is
     * attached to a window.
     */
    private boolean attached = false;

    public InteractionView(Context context, View target) {
        super(context);
        this.context = context;
        this.target = target;
        // A 0 by 0 layout lets the view sit in the ad's group without taking space.
        setLayoutParams(new ViewGroup.LayoutParams(0, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_VISIBLE) {
            // Drops a check that was already queued when polling stopped.
            if (!attached) {
                return;
            }
            // Needs at least 50% of the target visible. Polling stops before the callback, so
            // onShow fires at most once per attach and callback. A later re-attach, or a callback
            // set while attached, starts polling again and can fire it again.
            if (ViewVisibilityUtils.isVisible(target, 50)) {
                stopChecking();
                if (callback != null) {
                    callback.onShow(target);
                }
            } else {
                // Not visible enough yet: the view checks again in 300 ms until it is detached.
                handler.sendEmptyMessageDelayed(MSG_CHECK_VISIBLE, 300);
            }
        }
    }

    public void setAdType(int adType){
        this.adType = adType;
    }

    public void setCallBack(ShowCallback callBack) {
        this.callback = callBack;
        // When the view is not attached yet, polling waits for onAttachedToWindow.
        if (isAttachedToWindow()) {
            startChecking();
        }
    }

    public void setRefClickViews(List<View> list) {
        this.clickViews = list;
    }

    public void setRefCreativeViews(List<View> creativeViews) {
        this.creativeViews = creativeViews;
    }

    /**
     * Works on the lists stored by earlier setRef calls; a null listener removes any click
     * handling from those views.
     */
    public void clearClickListeners() {
        bindClickListeners(clickViews, null);
        bindClickListeners(creativeViews, null);
    }

    public void bindClickListeners(List<View> views, View.OnClickListener listener) {
        // A null or empty list is skipped.
        if (views != null && !views.isEmpty()) {
            for (View view : views) {
                view.setOnClickListener(listener);
            }
        }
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
        // The guard keeps a second call from starting a parallel polling chain.
        if (!attached) {
            attached = true;
            handler.sendEmptyMessage(MSG_CHECK_VISIBLE);
        }
    }

    private void stopChecking() {
        if (attached) {
            attached = false;
            // Dropping pending messages, together with the attached check in handleMessage, keeps
            // any stale check from firing onShow.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
