/*
 * Banner that shows an ad's action button label, title and description. The constructor inflates
 * the layout into this view and keeps the button; setData then fills the texts from an AdInfo2.
 */
package com.norveza.controller.ad.common.view.rewardvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.constant.AdStyleChecker;
import com.norveza.controller.ad.common.model.AdInfo2;

public class RewardVideoBannerView extends RelativeLayout {

    private AdInfo2 bannerData;
    private TextView actionButton;

    private Context mContext;

    public RewardVideoBannerView(Context context) {
        this(context, null);
    }

    public RewardVideoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_common_rewardvideo_banner, this);
        mContext = context;
        actionButton = (TextView) findViewById(R.id.btn);
    }

    public void setData(AdInfo2 model){
        // The model is stored even when null, and then nothing on screen is updated.
        bannerData = model;
        if(bannerData == null) return;
        String actionButtonText;
        // Type one actions get the browser label, any other action type the download label.
        if(AdStyleChecker.isTypeOne(bannerData.getActionType())){
            actionButtonText = mContext.getResources().getString(R.string.common_btn_browser);
        }else{
            actionButtonText = mContext.getResources().getString(R.string.common_btn_download);
        }
        if(!TextUtils.isEmpty(actionButtonText)){
            actionButton.setText(actionButtonText);
        }
        String title = bannerData.getTitle();
        // An empty or null title or description leaves the layout's default text in place.
        if(!TextUtils.isEmpty(title)){
            TextView titleTV = (TextView) findViewById(R.id.title);
            titleTV.setText(title);
        }
        String des = bannerData.getDescription();
        if(!TextUtils.isEmpty(des)){
            TextView desTV = (TextView) findViewById(R.id.desc);
            desTV.setText(des);
        }
    }
}
