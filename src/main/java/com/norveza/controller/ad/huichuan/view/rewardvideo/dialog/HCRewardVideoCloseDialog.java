/*
 * Shows a centered confirmation dialog over the reward video with two choices: continue watching
 * or close. The inflated view reports its clicks to an internal CloseListener, which dismisses the
 * CommonDialog and then calls the caller's listener. Cancelling through back or a touch outside
 * also calls onContinueVideo. The caller's listener may be null, and every forward checks for
 * that.
 */
package com.norveza.controller.ad.huichuan.view.rewardvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norveza.controller.ad.huichuan.R;
import com.norveza.controller.ad.huichuan.view.ui.dialog.CommonDialog;

/**
 * 激励视频二次确认弹窗
 */
public class HCRewardVideoCloseDialog {

	public static void show(Context context, final CloseListener listener) {
		HCRewardVideoCloseDialogView dialogView = new HCRewardVideoCloseDialogView(context);
		final CommonDialog dialog = new CommonDialog.CommonDialogBuilder(context)
				.setContentView(dialogView)
				.setBackground(new ColorDrawable(Color.TRANSPARENT))
				.setGravity(Gravity.CENTER)
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.setShowTitle(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onContinueVideo();
						}
					}
				})
				.show();
		// This is attached after show() because the callbacks must dismiss the built dialog. Until
		// it is attached, clicks in the view find a null listener and do nothing.
		dialogView.setOnRewardVideoCloseListener(new CloseListener() {
			@Override
			public void onCancel() {
				dialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}

			@Override
			public void onContinueVideo() {
				dialog.dismiss();
				if (listener != null) {
					listener.onContinueVideo();
				}
			}
		});
	}

	public interface CloseListener {
		void onCancel();
		void onContinueVideo();
	}

	/**
	 * Routes three kinds of click: the continue button, the close button, and the root layout
	 * outside the main panel.
	 */
	public static class HCRewardVideoCloseDialogView extends RelativeLayout implements View.OnClickListener {

		private CloseListener listener;

		public HCRewardVideoCloseDialogView(Context context) {
			this(context, null);
		}

		public HCRewardVideoCloseDialogView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);
		}

		public void setOnRewardVideoCloseListener(CloseListener listener) {
			this.listener = listener;
		}

		private void initViews(Context context) {
			LayoutInflater.from(context).inflate(R.layout.hc_dialog_rewardvideo_close, this);
			//继续观看
			View continueBtn = findViewById(R.id.dialog_rewardvideo_btn_continue);
			continueBtn.setOnClickListener(this);

			//关闭(取消)
			View closeBtn = findViewById(R.id.dialog_rewardvideo_btn_close);
			closeBtn.setOnClickListener(this);

			View mainView = findViewById(R.id.dialog_rewardvideo_close_main);
			// Setting a null listener still makes the panel clickable, so taps inside it are
			// consumed and do not fall through to the root's continue-watching handler.
			mainView.setOnClickListener(null);

			//点击其他区域继续观看视频
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.dialog_rewardvideo_btn_continue) {
				//点击继续观看
				if (listener != null) {
					listener.onContinueVideo();
				}
			} else if (id == R.id.dialog_rewardvideo_btn_close) {
				//点击关闭
				if (listener != null) {
					listener.onCancel();
				}
			} else if (v == HCRewardVideoCloseDialogView.this) {
				//点击其他，继续观看
				if (listener != null) {
					listener.onContinueVideo();
				}
			}
		}
	}
}
