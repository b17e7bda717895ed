/*
 * Drives a network-error view. When the device is online, it makes the retry button clickable and
 * calls the retry callback at once. When offline, it shows a connecting message and animation,
 * switches to the no-network message one second later, and retries then only if the network has
 * come back. The view is expected to contain the nonet_image, retry and nonet_text children.
 */
package com.norveza.common;

import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.ui.WiFiView;
import com.norveza.controller.main.R;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.scheduler.TaskScheduler;

/**
 * 网络错误视图辅助类
 *
 * 在网络请求失败时显示网络错误界面，
 * 支持自动检测网络状态恢复后重试。
 */
public class NetErrorViewHelper {

    public static final String TAG = CommonUtils.addSqPrefix("NetErrorProvider");

    /**
     * 重试回调接口
     */
    public interface RetryCallback {
        void onRetry();
    }

    /**
     * A null view is ignored. A ClassCastException from a child of an unexpected type is logged
     * rather than thrown.
     */
    public static void bindNetError(View view, RetryCallback callback) {
        if (view != null) {
            try {
                updateNetView(view, callback);
            } catch (ClassCastException e) {
                AppLog.errorTrace(TAG, e);
            }
        }
    }

    private static void updateNetView(View netErrorView, RetryCallback callback) {
        final WiFiView wifiView = (WiFiView) netErrorView.findViewById(R.id.nonet_image);
        final TextView retryBtn = (TextView) netErrorView.findViewById(R.id.retry);
        final TextView netText = (TextView) netErrorView.findViewById(R.id.nonet_text);

        if (NetworkUtils.isNetworkConnected()) {
            retryBtn.setClickable(true);
            if (callback != null) {
                callback.onRetry();
            }
        } else {
            // Marks the view as loading while the delayed check is pending; nothing here clears
            // the tag.
            if (!"loading".equals(netErrorView.getTag())) {
                netErrorView.setTag("loading");
            }
            showConnecting(wifiView, netText);
            // Runs on the main thread after 1000 ms and keeps references to the three child views.
            // It checks connectivity again instead of reusing the earlier result.
            TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNoNetwork(wifiView, netText, retryBtn);
                    if (NetworkUtils.isNetworkConnected() && callback != null) {
                        callback.onRetry();
                    }
                }
            }, 1000L);
        }
    }

    /**
     * 显示正在连接状态
     *
     * @param wifiView WiFi动画视图
     * @param textView 文本提示视图
     */
    private static void showConnecting(WiFiView wifiView, TextView textView) {
        // If the animation view is absent, nothing changes, even when the text view exists.
        if (wifiView != null) {
            if (textView != null) {
                textView.setText("正在连接网络...");
            }
            wifiView.startAnimation();
        }
    }

    /**
     * 显示无网络状态
     *
     * @param wifiView WiFi动画视图
     * @param textView 文本提示视图
     * @param retryBtn 重试按钮
     */
    private static void showNoNetwork(WiFiView wifiView, TextView textView, TextView retryBtn) {
        // Guarded like showConnecting: without the animation view, neither the text nor the retry
        // button is updated.
        if (wifiView != null) {
            if (textView != null) {
                textView.setText("网络不给力，请重试");
            }
            wifiView.stopAnimation();
            retryBtn.setClickable(true);
        }
    }
}
