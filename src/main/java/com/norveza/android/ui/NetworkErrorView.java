/*
 * Builds a full-area error panel from an inflated layout holding a message, a retry text, an
 * animated network view and a network-check button, and routes taps to listeners the caller
 * supplies. A retry tap goes through retryIfConnected: when the device is online it calls the
 * stored retry listener at once. When offline with a network view present, it shows a connecting
 * message and animation for 800 ms, then calls the listener only if the network came back. The
 * check button opens a new NetCheckDialog for the current host and forwards its refresh,
 * log-upload and result events to the optional check callback. The connecting flag and the view
 * tag are state shared between the retry path and its delayed task.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.netcheck.CheckResult;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.UiTypeConfig;
import com.norveza.android.ui.error.NetCheckDialog;
import com.norveza.android.ui.error.NetcheckErrorCallback;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.ui.R;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 提供网络异常的一些提示行为，包括：网络异常默认图片+错误提示文字+刷新按钮+网络检测按钮
 */
public class NetworkErrorView extends FrameLayout {

    // 上下文
    Context mContext;

    // 网络异常布局容器
    private LinearLayout layoutContainer;

    // 网络异常提示文本文案
    private TextView errorText;

    // 网络刷新文本
    private TextView retryText;

    // 网络状态视图
    private WiFiView wiFiView;

    // 网络检测文本
    private TextView checkNetworkText;

    // 刷新点击回调
    private OnClickListener retryClickListener;

    // 错误日志上报监听
    private ErrorLogUploadListener errorLogUploadListener;

    // 错误页面显示的配图
    private ImageView errorImage;

    // 检测网络的地址
    private String checkHost;

    // 网络检测对话框
    private NetCheckDialog netCheckDialog;

    // 网络检测回调
    private NetcheckErrorCallback netcheckErrorCallback;

    // 是否正在显示连接中的状态
    private boolean connecting;

    public NetworkErrorView(Context context) {
        super(context);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NetworkErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the super constructor so inflated children can be found; every lookup below
     * assumes inflateLayout supplied views with these ids, otherwise later calls on them fail with
     * a null pointer.
     */
    private void init(final Context context) {
        mContext = context;
        inflateLayout(context);

        layoutContainer = findViewById(R.id.include_error);
        errorText = findViewById(R.id.nonet_text);
        retryText = findViewById(R.id.retry);
        wiFiView = findViewById(R.id.nonet_image);
        checkNetworkText = (TextView) findViewById(R.id.check_network);
        errorImage = (ImageView) findViewById(R.id.error_image);

        // 计算适配的高度值
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            // In this UI type the animated network view is hidden and the static error image is
            // shown instead at 186 by 146 dp, converted to pixels for the current density.
            wiFiView.setVisibility(GONE);

            // Existing layout params are reused when present so the object from the layout is
            // kept, with only width and height replaced.
            ViewGroup.LayoutParams lp = errorImage.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(DisplayUtils.dip2px(AppContextHolder.getApplication(), 186),
                        DisplayUtils.dip2px(AppContextHolder.getApplication(), 146));
            } else {
                lp.width = DisplayUtils.dip2px(AppContextHolder.getApplication(), 186);
                lp.height = DisplayUtils.dip2px(AppContextHolder.getApplication(), 146);
            }

            errorImage.setLayoutParams(lp);
            errorImage.setImageResource(R.drawable.image_no_network);
            errorImage.setVisibility(VISIBLE);
        }

        // Each tap builds a new dialog, so the host used is whatever setCheckHost last stored, and
        // the previous dialog reference is overwritten.
        checkNetworkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netcheckErrorCallback != null) {
                    netcheckErrorCallback.onClickCheck();
                }
                netCheckDialog = new NetCheckDialog(getContext(), checkHost);
                netCheckDialog.setResultListener(new NetCheckDialog.ResultListener() {
                    @Override
                    public void onRefresh(View rootView) {
                        if (netcheckErrorCallback != null) {
                            netcheckErrorCallback.onClickRefresh();
                        }
                        // A refresh from the dialog goes through the same online check as the
                        // retry text.
                        retryIfConnected();
                    }

                    @Override
                    public void onUploadLog(View rootView, String dirPath,
                                            long dirSize) {
                        if (netcheckErrorCallback != null) {
                            netcheckErrorCallback.onClickUploadLog(dirPath);
                        }
                        // The toast appears on every upload tap, even when the throttle below
                        // decides not to upload.
                        ToastHelper.showShortToast(mContext.getString(R.string.netcheck_upload_log));
                        // Because shouldUploadErrorLog is evaluated first, it may record the
                        // upload time even when no listener is set; the preference flag is written
                        // before the listener runs.
                        if (shouldUploadErrorLog(dirPath, dirSize) && errorLogUploadListener != null) {
                            SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", "key_net_error_log", true);
                            errorLogUploadListener.uploadErrorLog(dirPath);
                        }
                    }

                    @Override
                    public void onCheckReturn(CheckResult checkResult) {
                        if (netcheckErrorCallback != null) {
                            netcheckErrorCallback.onCheckReturn(checkResult);
                        }
                    }
                });
                netCheckDialog.show();
            }
        });
    }

    /**
     * Protected so a subclass can supply another layout; inflating without a parent drops the
     * root's XML layout attributes, and addView gives it this frame's default params.
     */
    protected void inflateLayout(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.act_nonetwork,
                null, false);
        view.setVisibility(VISIBLE);
        addView(view);
    }

    /**
     * Throttles log uploads. An empty path never uploads, and a size over 10000 returns true at
     * once without touching the stored time. Otherwise an upload is allowed once per 24 hours,
     * stamping the current time when it passes. Example: a stamp 25 hours old gives 90,000,000 ms,
     * above 86,400,000, so it returns true and stores now; a stamp 3 hours old returns false.
     */
    private boolean shouldUploadErrorLog(String dirPath, long dirSize) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        if (dirSize > 10000) {
            return true;
        }
        long current = System.currentTimeMillis();
        long last = SharedPrefsUtils.getLong2("com.norveza.controller_preferences", "network_error_upload_one_time", -1);
        if (last == -1 || current - last > 24 * 3600 * 1000) {
            SharedPrefsUtils.putLong("com.norveza.controller_preferences", "network_error_upload_one_time", current);
            return true;
        }
        return false;
    }

    public void setWiFiViewVisible(boolean visibility) {
        if (wiFiView != null) {
            wiFiView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    public void setCheckNetworkVisible(boolean visibility) {
        if (checkNetworkText != null) {
            checkNetworkText.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    /**
     * Stopping the animation on any hide keeps a connecting animation from running while the panel
     * is invisible; show and dismiss both go through here.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            wiFiView.stopAnimation();
        }
        super.setVisibility(visibility);
    }

    /**
     * Empty or null text is ignored so the current message stays.
     */
    public void setErrorText(String text) {
        if (!TextUtils.isEmpty(text)) {
            errorText.setText(text);
        }
    }

    public void setErrorText(int resid) {
        errorText.setText(resid);
    }

    public void setRetryText(String text) {
        retryText.setText(text);
    }

    public void setRetryText(int resid) {
        retryText.setText(resid);
    }

    public void setTextColor(int color) {
        errorText.setTextColor(color);
    }

    /**
     * Colors the inflated container rather than this frame itself.
     */
    @Override
    public void setBackgroundColor(int color) {
        layoutContainer.setBackgroundColor(color);
    }

    /**
     * 设置错误日志上传监听器
     */
    public void setOnErrorLogUploadListener(ErrorLogUploadListener listener) {
        this.errorLogUploadListener = listener;
    }

    /**
     * Stores the listener and routes retry taps through the online check instead of calling the
     * listener directly.
     */
    public void setRetryClickListener(OnClickListener listener) {
        this.retryClickListener = listener;
        retryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryIfConnected();
            }
        });
    }

    /**
     * 设置无网络时候重试点击的监听器
     *
     * @param listener 网络异常重试的监听
     */
    public void setNoNetRetryClickListener(final OnClickListener listener) {
        // Unlike setRetryClickListener, an offline tap calls the listener at once and then still
        // runs the online check; since the same listener is stored as the retry listener, it fires
        // a second time if the network returns within the 800 ms wait.
        this.retryClickListener = listener;
        retryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected()) {
                    listener.onClick(retryText);
                }
                retryIfConnected();
            }
        });
    }

    /**
     * 显示错误视图
     */
    public void show() {
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /**
     * 隐藏错误视图
     */
    public void dismiss() {
        setVisibility(View.GONE);
    }

    /**
     * 判断错误布局是否展示
     *
     * @return true 跟 View.VISIBLE 相同
     */
    @Override
    public boolean isShown() {
        // Checks only this view's own flag, unlike the platform version, which also requires every
        // ancestor to be visible.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 刷新则检测是否连接到网络
     */
    private void retryIfConnected() {
        final TextView retryTextView = retryText;
        final TextView errorTextView = errorText;
        // 正常处理已经有网络直接刷新的逻辑
        if (NetworkUtils.isNetworkConnected()) {
            // Online case: re-enables the retry text and calls the listener immediately.
            retryTextView.setClickable(true);
            if (retryClickListener != null) {
                retryClickListener.onClick(retryTextView);
            }
        } else if (wiFiView != null) {
            // 当且仅当设置wiFiView刷新时才启用连接的逻辑
            if (connecting) {
                // A wait is already running, so repeated taps within the 800 ms window are
                // ignored.
                return;
            }
            connecting = true;
            // The retry text stays disabled until the delayed task restores it.
            retryTextView.setClickable(false);
            if (!"loading".equals(getTag())) {
                setTag("loading");
            }
            // The current message is captured before it is replaced so the delayed task can put it
            // back.
            final CharSequence oldMessage = errorTextView.getText();
            showConnecting(errorTextView);
            // The flag is cleared and views restored before the recheck, so a still-offline result
            // leaves the panel ready for another tap.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    connecting = false;
                    restoreViews(errorTextView,
                            retryTextView, oldMessage);
                    if (NetworkUtils.isNetworkConnected() && retryClickListener != null) {
                        retryClickListener.onClick(retryTextView);
                    }
                }
            }, 800L);
        } else {
            // 设置网络刷新操作的逻辑
            if (NetworkUtils.isNetworkConnected()) {
                if (retryClickListener != null) {
                    retryClickListener.onClick(retryTextView);
                }
            }
        }
    }

    /**
     * Acts only when the network view exists; the connecting text replaces the message until
     * restoreViews runs.
     */
    private void showConnecting(TextView tvErrorMsg) {
        if (wiFiView != null) {
            wiFiView.startAnimation();
            if (tvErrorMsg != null) {
                String connectiong = "正在连接网络...";
                tvErrorMsg.setText(connectiong);
            }
        }
    }

    /**
     * Undoes showConnecting and re-enables retry; like it, does nothing when the network view is
     * null.
     */
    private void restoreViews(TextView tvErrorMsg, TextView tvRetry
            , CharSequence errorMessage) {
        if (wiFiView != null) {
            if (tvErrorMsg != null) {
                tvErrorMsg.setText(errorMessage);
            }
            wiFiView.stopAnimation();
            tvRetry.setClickable(true);
        }
    }

    /**
     * 返回wifi视图
     *
     * @return wifi视图
     */
    public WiFiView getWiFiView() {
        return wiFiView;
    }

    /**
     * 设置网络检测的地址
     *
     * @param checkHost 网络检测的地址
     */
    public void setCheckHost(String checkHost) {
        this.checkHost = checkHost;
    }

    /**
     * 设置网络检测回调函数
     *
     * @param callback 回调函数接口
     */
    public void setNetcheckErrorCallback(NetcheckErrorCallback callback) {
        this.netcheckErrorCallback = callback;
    }

    /**
     * 上传错误日志监听
     */
    public interface ErrorLogUploadListener {

        /**
         * 上传错误日志文件
         *
         * @param path 日志文件路径
         */
        void uploadErrorLog(String path);
    }
}
