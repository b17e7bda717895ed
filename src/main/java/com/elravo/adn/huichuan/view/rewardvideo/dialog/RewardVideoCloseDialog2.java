/*
 * Shows a centered, undimmed dialog over a reward video and turns the user's choice into one of
 * two callbacks. show builds a RewardVideoCloseView and wraps it in an HCDialog. It then gives the
 * view a listener that dismisses the dialog before passing the choice on. Cancelling the dialog,
 * by the back key or a touch outside it, is reported as continuing the video. Inside the view, the
 * continue button and taps on the outer layout mean continue, and the close button means cancel.
 */
package com.elravo.adn.huichuan.view.rewardvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elravo.adn.huichuan.view.ui.dialog.HCDialog;
import com.elravo.sdk.util.ResUtil;

/**
 * 激励视频关闭弹框
 */
public class RewardVideoCloseDialog2 {

    /**
     * closeListener may be null; every forward checks it first, so the dialog still dismisses when
     * no listener is given.
     */
    public static void show(Context context, final RewardVideoCloseListener closeListener) {
        final RewardVideoCloseView closeView = new RewardVideoCloseView(context);
        final HCDialog dialog = new HCDialog.Builder(context)
                .setContentView((View) closeView)
                .setBackground(new ColorDrawable(Color.TRANSPARENT))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setDimEnabled(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (closeListener != null) {
                            closeListener.onContinueVideo();
                        }
                    }
                })
                .show();

        // The view's listener is set after show() returns because it needs the dialog reference in
        // order to dismiss it; until then the view has no listener and its taps do nothing.
        closeView.setOnRewardVideoCloseListener(new RewardVideoCloseListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onContinueVideo();
                }
            }
        });
    }

    public interface RewardVideoCloseListener {

        /**
         * 继续
         */
        public void onContinueVideo();

        /**
         * 取消
         */
        public void onCancel();

    }

    /**
     * Outer layout of the dialog content; it forwards taps to the single listener set by
     * setOnRewardVideoCloseListener, and a new listener replaces any earlier one.
     */
    public static class RewardVideoCloseView extends RelativeLayout implements View.OnClickListener {

        private RewardVideoCloseListener listener;

        public RewardVideoCloseView(Context context) {
            this(context, null);

        }

        public RewardVideoCloseView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);

        }

        public void setOnRewardVideoCloseListener(RewardVideoCloseListener listener) {
            this.listener = listener;

        }

        private void initViews(Context context) {
            // Inflates with this view as the parent, so the layout's contents become children of
            // this RelativeLayout.
            LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "adn_dialog_rewardvideo_close"),
                    this
            );

            findViewById(ResUtil.getViewId(context, "dialog_rewardvideo_btn_continue")).setOnClickListener(this);
            findViewById(ResUtil.getViewId(context, "dialog_rewardvideo_btn_close")).setOnClickListener(this);
            // Passing null still marks the panel clickable in Android, so taps on the panel are
            // consumed there and do not reach the outer layout, whose handler would continue the
            // video.
            findViewById(ResUtil.getViewId(context, "dialog_rewardvideo_close_main")).setOnClickListener(null);
            //最外层 点击继续播放
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Button ids are looked up by name on each click and compared with the clicked view's
            // id; a view that matches neither button falls through to the v == this check.
            int id = v.getId();
            if (id == ResUtil.getViewId(getContext(), "dialog_rewardvideo_btn_continue")) {
                if (listener != null) {
                    listener.onContinueVideo();
                }
            } else if (id == ResUtil.getViewId(getContext(), "dialog_rewardvideo_btn_close")) {
                if (listener != null) {
                    listener.onCancel();
                }
            } else if (v == this) {
                if (listener != null) {
                    listener.onContinueVideo();
                }
            }
        }
    }
}
