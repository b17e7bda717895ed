/*
 * A loading dialog whose appearance is deferred. show posts a task that displays it 100 ms later
 * on the main handler, and dismiss cancels that task first, so a dialog dismissed within the delay
 * never appears. Content is inflated in the constructor and attached in onCreate.
 */
package com.norveza.service.share.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;

public class LoadingDialog extends Dialog {

    private Context mContext;
    private ViewGroup loadingView;
    private TextView loadingText;
    private RelativeLayout loadingBg;

    private boolean mCancelable = false;

    public LoadingDialog(Context context) {
        super(context, R.style.ViewLoadingDialog_Animation);
        mContext = context;
        loadingView = new FrameLayout(context);
        LayoutInflater.from(context).inflate(R.layout.share_loading_layout, loadingView);
        loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
        loadingBg = (RelativeLayout) loadingView.findViewById(R.id.loading_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(loadingView);
        setCanceledOnTouchOutside(false);
        // mCancelable stays false in this class, so back presses and outside touches never close
        // the dialog.
        setCancelable(mCancelable);
    }

    /**
     * Any exception from the delayed super.show is printed and swallowed instead of propagating on
     * the main thread.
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

    @Override
    public void show() {
        TaskScheduler.getInstance().getMainHandler().postDelayed(showRunnable, 100);
    }

    @Override
    public void dismiss() {
        TaskScheduler.getInstance().getMainHandler().removeCallbacks(showRunnable);
        // The window is really dismissed only when the context is an Activity that is not
        // finishing. Otherwise only the pending show is cancelled.
        if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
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
