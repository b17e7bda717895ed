/*
 * A loading dialog whose show is delayed by 100 ms on the main handler, so that work finishing
 * quickly never makes it appear. The constructor inflates the loading layout into a FrameLayout
 * ahead of time, and onCreate installs that view as the content. dismiss first removes any pending
 * delayed show. It then closes the dialog only when the context is an Activity that is not
 * finishing.
 */
package com.norveza.android.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.ui.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;

/**
 * 加载框
 */
public class LoadingDialog extends Dialog {

    /**
     * Kept so dismiss can check whether the owning Activity is still alive.
     */
    private Context mContext;
    /**
     * Read only in onCreate, so it must be set before the first show for setCancelable to pick it
     * up.
     */
    private boolean mCancelable = false;
    private ViewGroup loadingView;
    private RelativeLayout loadingBackground;
    private TextView loadingText;
    /**
     * 对话框延迟展示,逻辑执行完成,可以立即取消
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                LoadingDialog.super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public LoadingDialog(Context context) {
        super(context, R.style.ViewLoadingDialog_Animation);
        mContext = context;

        // The layout is inflated into a FrameLayout parent so that its root layout params are kept
        // before the dialog window exists.
        loadingView = new FrameLayout(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.share_loading_layout, loadingView);

        loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
        loadingBackground = (RelativeLayout) loadingView.findViewById(R.id.loading_bg);
    }

    /**
     * 设置是否可取消
     */
    public void setCancelableFlag(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(loadingView);

        setCanceledOnTouchOutside(false);
        setCancelable(mCancelable);
    }

    @Override
    public void show() {
        // Only schedules the real show; calling dismiss within 100 ms cancels it and nothing is
        // drawn.
        TaskScheduler.getInstance().getMainHandler().postDelayed(showRunnable, 100L);
    }

    @Override
    public void dismiss() {
        //取消尚未执行的延迟展示
        TaskScheduler.getInstance().getMainHandler().removeCallbacks(showRunnable);
        // A non-Activity context or a finishing Activity leaves the dialog undismissed; exceptions
        // from the real dismiss are printed only in debug builds.
        if (mContext != null && mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                try {
                    super.dismiss();
                } catch (Exception e) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
