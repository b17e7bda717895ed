/*
 * Shows a loading toast as a dialog built from a layout that holds a message, a loading indicator,
 * and fail and success icons. showLoading shows only the loading indicator. It then calls
 * showDialog, which builds the dialog builder once, reapplies the cancel settings, and posts
 * showRunnable to the main handler 100 ms later, where the shown dialog is stored. dismiss removes
 * that pending post before closing the dialog, so a dismiss within the delay keeps the dialog from
 * ever appearing.
 */
package com.norveza.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.controller.ui.R;
import com.norveza.support.global.scheduler.TaskScheduler;

public class ToastDialog {

    private TextView messageView;
    private View loadingView;
    private ImageView failView;
    private ImageView successView;

    private Context mContext;
    private View mRootView;
    private int mGravity = Gravity.BOTTOM;
    private boolean cancelable;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnKeyListener mOnKeyListener;
    private SqAlertDialog.Builder mBuilder;
    private SqAlertDialog mDialog;

    /**
     * Runs on the main thread after the delay; any exception from show2 is printed and swallowed,
     * leaving mDialog at its earlier value.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mBuilder != null) {
                    mDialog = mBuilder.show2();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ToastDialog(Activity context) {
        mContext = context;
        mRootView = View.inflate(context, R.layout.view_dialog_toast, null);
        messageView = (TextView) mRootView.findViewById(R.id.tv_msg);
        loadingView = mRootView.findViewById(R.id.iv_loading);
        failView = (ImageView) mRootView.findViewById(R.id.iv_fail);
        successView = (ImageView) mRootView.findViewById(R.id.iv_success);
    }

    public void showLoading(String msg) {
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);

        // An empty or null message keeps whatever text the view already shows.
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
        showDialog();
    }

    public void dismiss() {
        // Removes every queued copy of showRunnable, including copies queued by repeated
        // showLoading calls within the delay.
        TaskScheduler.getInstance().getMainHandler().removeCallbacks(showRunnable);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showDialog() {
        if (mBuilder == null) {
            mBuilder = new SqAlertDialog.Builder(mContext)
                    .setTitleViewVisible(false)
                    .setGravity(mGravity)
                    .setContentView2(mRootView);
        }
        // Applied on every show, so a setCancelable call takes effect at the next showLoading, not
        // on a dialog already on screen.
        mBuilder.setCanceledOnTouchOutside(cancelable)
                .setOnCancelListener(mOnCancelListener)
                .setOnKeyListener(mOnKeyListener);
        TaskScheduler.getInstance().getMainHandler().postDelayed(showRunnable, 100);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Stays false during the 100 ms before showRunnable runs.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
