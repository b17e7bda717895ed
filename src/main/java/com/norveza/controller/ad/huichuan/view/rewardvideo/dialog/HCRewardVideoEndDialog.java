/*
 * Builds the panel shown when a reward video ends. It is anchored to the top and cannot be
 * cancelled. setData sets the button label from the ad's action, the source as the title and the
 * ad title as the description, loads the logo, resizes the main container by whether a logo shows,
 * and adds a row of star images. The wrapper listener passes action clicks through without
 * dismissing, and dismisses the dialog before passing on close clicks, so the panel stays open
 * until close is clicked.
 */
package com.norveza.controller.ad.huichuan.view.rewardvideo.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.ad.huichuan.R;
import com.norveza.controller.ad.huichuan.data.AdAction;
import com.norveza.controller.ad.huichuan.data.AdData;
import com.norveza.controller.ad.huichuan.data.AdDetail;
import com.norveza.controller.ad.huichuan.utils.DisplayUtils;
import com.norveza.controller.ad.huichuan.view.ui.dialog.CommonDialog;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCNetImageView;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCRoundedNetImageView;

/**
 * 激励视频播放结束，弹板
 */
public class HCRewardVideoEndDialog {
	public static void show(Context context, AdData ad, final EndListener listener) {
		HCRewardVideoEndDialogView endDialogView = new HCRewardVideoEndDialogView(context);
		// Content is filled before the dialog is shown, so the first layout already uses the
		// logo-dependent sizes; an asynchronous logo result may change them later.
		endDialogView.setData(ad);
		
		final CommonDialog endDialog = new CommonDialog.CommonDialogBuilder(context)
				.setContentView(endDialogView)
				.setBackground(new ColorDrawable(Color.TRANSPARENT))
				.setGravity(Gravity.TOP)
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setShowTitle(false)
				.show();
		
		endDialogView.setOnRewardVideoEndListener(new EndListener() {
			@Override
			public void onActionClick() {
				if (listener != null) {
					listener.onActionClick();
				}
			}

			@Override
			public void onCloseClick() {
				endDialog.dismiss();
				
				if (listener != null) {
					listener.onCloseClick();
				}
			}
			
		});
	}

	public interface EndListener {
		void onActionClick();

		void onCloseClick();
	}

	public static class HCRewardVideoEndDialogView extends RelativeLayout implements View.OnClickListener {

		private ViewGroup mainContainer;

		private EndListener listener;

		private static final int STAR_COUNT = 5;

		public HCRewardVideoEndDialogView(Context context) {
			this(context, null);
		}

		public HCRewardVideoEndDialogView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);
		}

		/**
		 * The ad must not be null. If adAction is null, the button keeps the text from the layout.
		 */
		public void setData(final AdData ad) {
			String adActionStr = null;
			AdAction adAction = ad.adAction;
			if (adAction != null) {
				// Only the exact action "tab" gets the browser label; any other value, including a
				// null action string, gets the download label, since TextUtils.equals handles
				// null.
				if (TextUtils.equals("tab", adAction.action)) {
					adActionStr = getContext().getResources()
							.getString(R.string.hc_btn_browser);
				} else {
					adActionStr = getContext().getResources()
							.getString(R.string.hc_btn_download);
				}
			}
			if (!TextUtils.isEmpty(adActionStr)) {
				TextView endBtn = (TextView) findViewById(R.id.dialog_rewardvideo_btn_end);
				endBtn.setText(adActionStr);
			}

			Context context = getContext();
			AdDetail adDetail = ad.adDetail;
			if (adDetail != null) {
				String source = adDetail.source;
				if (!TextUtils.isEmpty(source)) {
					TextView titleText = (TextView) findViewById(R.id.title);
					titleText.setText(source);
				}

				String title = adDetail.title;
				if (!TextUtils.isEmpty(title)) {
					TextView descText = (TextView) findViewById(R.id.desc);
					descText.setText(title);
				}

				String logoUrl = adDetail.logoUrl;
				HCRoundedNetImageView logoImage = (HCRoundedNetImageView) findViewById(R.id.app_logo);
				// The listener is set before loading starts, so a load that finishes at once still
				// updates the layout. A failed load reports false, which hides the logo and
				// shrinks the container.
				logoImage.setNetImageLoaderListener(new HCNetImageView.OnImageLoadListener() {
					@Override
					public void onComplete(boolean result, Bitmap bitmap) {
						updateLogoLayout(result);
					}
				});
				
				boolean hasLogo = false;
				if (!TextUtils.isEmpty(logoUrl)) {
					hasLogo = true;
					logoImage.loadNetImage(logoUrl);
				}
				// This runs at once with whether a URL exists. With a URL, the layout assumes a
				// logo until the load result says otherwise; with an empty URL, the compact layout
				// is used and no load starts.
				updateLogoLayout(hasLogo);
			}

			// Each star is 19dp square with an 11dp gap, so five stars make a row of 5×19 + 4×11 =
			// 139dp.
			int logoSize = DisplayUtils.dip2px(context, 19.0f);
			int logoMargin = DisplayUtils.dip2px(context, 11.0f);
			ViewGroup starContainer = (ViewGroup) findViewById(R.id.ll_star);
			// The loop appends to whatever children the star container already has.
			for (int k = 0; k < STAR_COUNT; k++) {
				ImageView iv = new ImageView(getContext());
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(logoSize,
						logoSize);
				// Only stars after the first get a left margin, so the row starts flush with its
				// container.
				if (k > 0) {
					layout.leftMargin = logoMargin;
				}
				iv.setImageResource(R.drawable.img_hc_star);
				iv.setLayoutParams(layout);
				starContainer.addView(iv);
			}
		}

		/**
		 * With a logo, the main container is 215dp tall with a 151.5dp top margin. Without one, it
		 * is 120dp tall with a 196.5dp top margin, placing the shorter panel lower.
		 */
		private void updateLogoLayout(boolean result) {
			findViewById(R.id.app_logo).setVisibility(result ? View.VISIBLE : View.GONE);
			
			// The cast requires the main container's parent in the inflated layout to be a
			// RelativeLayout; the params object is changed in place.
			LayoutParams layout = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
			layout.height = result ? DisplayUtils.dip2px(getContext(), 215.0f) : DisplayUtils.dip2px(getContext(), 120.0f);
			layout.topMargin = result ? DisplayUtils.dip2px(getContext(), 151.5f) : DisplayUtils.dip2px(getContext(), 196.5f);
		}

		public void setOnRewardVideoEndListener(EndListener listener) {
			this.listener = listener;
		}

		private void initViews(Context context) {
			LayoutInflater.from(context).inflate(R.layout.hc_dialog_rewardvideo_end, this);

			View continueBtn = findViewById(R.id.dialog_rewardvideo_btn_end);
			continueBtn.setOnClickListener(this);

			View closeBtn = findViewById(R.id.hc_close_button);
			closeBtn.setOnClickListener(this);

			mainContainer = (ViewGroup) findViewById(R.id.dialog_rewardvideo_end_main);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only the action button and the close button have listeners here, so any other id is
			// ignored.
			if (id == R.id.dialog_rewardvideo_btn_end) {
				if (listener != null) {
					listener.onActionClick();
				}
			} else if (id == R.id.hc_close_button) {
				if (listener != null) {
					listener.onCloseClick();
				}
			}
		}
	}
}
