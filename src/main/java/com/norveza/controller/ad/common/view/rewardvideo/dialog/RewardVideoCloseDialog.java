/*
 * Shows a centered, undimmed, cancelable dialog that asks whether to keep watching a reward video
 * or close it, and passes the choice to a RewardVideoCloseListener. show builds the content view,
 * shows the dialog, and then gives the view a listener that dismisses the dialog before forwarding
 * each choice. Cancelling through the back key or an outside touch is reported as onContinueVideo,
 * as is a tap on the view outside its inner panel; only the close button yields onCancel.
 */
package com.norveza.controller.ad.common.view.rewardvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.view.ui.dialog.CommonDialog;

public class RewardVideoCloseDialog {
    public static void show(Context context, final RewardVideoCloseListener listener){
        HCRewardVideoCloseDialogView contentView = new HCRewardVideoCloseDialogView(context);
        // Kept final so the view listener wired below can dismiss it; the caller's listener may be
        // null, and every forward checks it first.
        final CommonDialog dialog = new CommonDialog.Builder(context)
                .setContentView(contentView)
                .setBackgroundDrawable(new ColorDrawable(0))
                .setGravity(Gravity.CENTER)
                .setCancelable(true).setCanceledOnTouchOutside(true).setDimEnabled(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(listener != null){
                            listener.onContinueVideo();
                        }
                    }
                }).show();
        contentView.setOnRewardVideoCloseListener(new RewardVideoCloseListener() {
            @Override
            public void onContinueVideo() {
                dialog.dismiss();
                if(listener != null){
                    listener.onContinueVideo();
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
    }

    public static class HCRewardVideoCloseDialogView extends RelativeLayout implements View.OnClickListener{

        /**
         * Stays null until setOnRewardVideoCloseListener runs, so clicks before that are ignored.
         */
        private RewardVideoCloseListener listener;

        public HCRewardVideoCloseDialogView(Context context) {
            this(context, null);
        }

        public HCRewardVideoCloseDialogView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView(context);
        }

        public void setOnRewardVideoCloseListener(RewardVideoCloseListener listener){
            this.listener = listener;
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.common_dialog_rewardvideo_close, this);
            view.findViewById(R.id.dialog_rewardvideo_btn_continue).setOnClickListener(this);
            view.findViewById(R.id.dialog_rewardvideo_btn_close).setOnClickListener(this);
            // Registering a null listener still marks the panel clickable, so taps inside it are
            // consumed rather than reaching this view's own listener set next, which would treat
            // them as continue.
            view.findViewById(R.id.dialog_rewardvideo_close_main).setOnClickListener(null);
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_rewardvideo_btn_continue) {
                if(listener != null){
                    listener.onContinueVideo();
                }
            } else if(id == R.id.dialog_rewardvideo_btn_close) {
                if(listener != null){
                    listener.onCancel();
                }
            }else if(v == this) {
                if(listener != null){
                    listener.onContinueVideo();
                }
            }
        }
    }

    public interface RewardVideoCloseListener{
        void onContinueVideo();

        void onCancel();
    }
}
