/*
 * Shows an undimmed dialog, pinned to the top and not cancelable by back key or outside touch,
 * that presents an ad's title, description, five stars and an action button when a reward video
 * ends. show fills the view from the AdInfo2 before showing the dialog, then wires a listener: the
 * action button forwards onActionClick and leaves the dialog open, while the close button
 * dismisses it and forwards onCloseClick. setData relies on mainContainer captured by initView,
 * and it runs before showing because its layout changes request no new layout pass.
 */
package com.norveza.controller.ad.common.view.rewardvideo.dialog;

import android.content.Context;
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

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.constant.AdStyleChecker;
import com.norveza.controller.ad.common.model.AdInfo2;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.ad.common.view.ui.dialog.CommonDialog;

public class RewardVideoEndDialog {

    public static void show(Context context, AdInfo2 model, final RewardVideoEndListener listener){
        RewardVideoEndDialogView contentView = new RewardVideoEndDialogView(context);
        contentView.setData(model);
        final CommonDialog dialog = new CommonDialog.Builder(context)
                .setContentView(contentView)
                .setBackgroundDrawable(new ColorDrawable(0))
                .setGravity(Gravity.TOP)
                .setCancelable(false).setCanceledOnTouchOutside(false).setDimEnabled(false)
                .show();
        contentView.setOnRewardVideoEndListener(new RewardVideoEndListener() {
            @Override
            public void onActionClick() {
                if(listener != null){
                    listener.onActionClick();
                }
            }

            @Override
            public void onCloseClick() {
                dialog.dismiss();
                if(listener != null){
                    listener.onCloseClick();
                }
            }

        });
    }

    public static class RewardVideoEndDialogView extends RelativeLayout implements View.OnClickListener{

        private RewardVideoEndListener listener;
        /**
         * Inner panel found in initView; setLayoutMode resizes it by editing its existing layout
         * params in place.
         */
        private ViewGroup mainContainer;

        private Context mContext;

        public RewardVideoEndDialogView(Context context) {
            this(context, null);
        }

        public RewardVideoEndDialogView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            initView(context);
        }

        public void setData(AdInfo2 adInfo){
            // With no ad the view keeps the layout's default texts and gets no stars.
            if(adInfo == null) return;
            final Context context = getContext();

            String actionButtonText;
            // Type one actions get the browser label, every other action type the download label.
            if(AdStyleChecker.isTypeOne(adInfo.getActionType())){
                actionButtonText = mContext.getResources().getString(R.string.common_btn_browser);
            }else{
                actionButtonText = mContext.getResources().getString(R.string.common_btn_download);
            }
            if(!TextUtils.isEmpty(actionButtonText)){
                TextView actionButton = (TextView) findViewById(R.id.dialog_rewardvideo_btn_end);
                actionButton.setText(actionButtonText);
            }

            // Title and description replace the layout text only when non-empty, so null or ""
            // leaves the default in place.
            String title = adInfo.getTitle();
            if(!TextUtils.isEmpty(title)){
                TextView titleTV = (TextView) findViewById(R.id.title);
                titleTV.setText(title);
            }
            String des = adInfo.getDescription();
            if(!TextUtils.isEmpty(des)){
                TextView desTV = (TextView) findViewById(R.id.desc);
                desTV.setText(des);
            }

            final int starW = DisplayUtils.dip2px(context, 19.0F);
            final int columnSpacing = DisplayUtils.dip2px(context, 11.0F);
            ViewGroup starContainer = (ViewGroup) findViewById(R.id.ll_star);
            // Appends five 19dp stars with an 11dp gap before every star but the first, 5 × 19 + 4
            // × 11 = 139dp wide; each call adds five more to whatever ll_star already holds.
            for (int i = 0; i < 5; i++) {
                ImageView view = new ImageView(getContext());
                view.setImageResource(R.drawable.img_common_star);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(starW, starW);
                if(i > 0) params.leftMargin = columnSpacing;
                view.setLayoutParams(params);
                starContainer.addView(view);
            }
            // Always the compact mode, so the app logo stays hidden.
            setLayoutMode(false);
        }

        /**
         * Toggles the logo and sets the panel to 215dp tall at 151.5dp from the top when big, or
         * 120dp tall at 196.5dp when compact, putting its bottom edge at 366.5dp or 316.5dp.
         */
        private void setLayoutMode(boolean big) {
            findViewById(R.id.app_logo).setVisibility(big ? View.VISIBLE: View.GONE);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mainContainer.getLayoutParams();
            layoutParams.height = big ? DisplayUtils.dip2px(getContext(), 215) : DisplayUtils.dip2px(getContext(), 120);
            layoutParams.topMargin = big ? DisplayUtils.dip2px(getContext(), 151.5f) : DisplayUtils.dip2px(getContext(), 196.5f);
        }

        public void setOnRewardVideoEndListener(RewardVideoEndListener listener){
            this.listener = listener;
        }

        private void initView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.common_dialog_rewardvideo_end, this);
            view.findViewById(R.id.dialog_rewardvideo_btn_end).setOnClickListener(this);
            view.findViewById(R.id.hc_close_button).setOnClickListener(this);
            mainContainer = (ViewGroup) findViewById(R.id.dialog_rewardvideo_end_main);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Only the two wired buttons reach here; the root view has no click listener, so taps
            // elsewhere in the dialog do nothing.
            if (id == R.id.dialog_rewardvideo_btn_end) {
                if(listener != null){
                    listener.onActionClick();
                }
            } else if(id == R.id.hc_close_button) {
                if(listener != null){
                    listener.onCloseClick();
                }
            }
        }
    }

    public interface RewardVideoEndListener{
        void onActionClick();

        void onCloseClick();
    }
}
