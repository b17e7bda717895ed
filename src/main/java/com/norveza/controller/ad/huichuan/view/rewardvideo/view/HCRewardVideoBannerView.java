/*
 * Fills the banner under a reward video from an ad's data: the action button label, two text lines
 * and an optional logo. setData reads only the action and detail parts, and leaves every view
 * untouched when the data is null.
 */
package com.norveza.controller.ad.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.ad.huichuan.R;
import com.norveza.controller.ad.huichuan.data.AdAction;
import com.norveza.controller.ad.huichuan.data.AdData;
import com.norveza.controller.ad.huichuan.data.AdDetail;
import com.norveza.controller.ad.huichuan.view.ui.widget.HCRoundedNetImageView;

public class HCRewardVideoBannerView extends RelativeLayout {

    private TextView actionButton;
    private AdData adData;

    private Context mContext;

    public HCRewardVideoBannerView(Context context) {
        this(context, null);
    }

    public HCRewardVideoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view itself, so the button and the views looked up
        // later in setData are its children.
        LayoutInflater.from(context).inflate(R.layout.view_hc_rewardvideo_banner, this);
        mContext = context;
        actionButton = (TextView) findViewById(R.id.btn);
    }

    public void setData(AdData adData) {
        this.adData = adData;
        if (adData == null) {
            return;
        }

        AdAction adAction = adData.action;
        String action = null;
        if (adAction != null) {
            // Only an action string equal to "tab" gets the browser label; any other value, null
            // included, gets the download label. With no action object the button keeps the text
            // from the layout.
            if (TextUtils.equals("tab", adAction.action)) {
                action = mContext.getResources().getString(R.string.hc_btn_browser);
            } else {
                action = mContext.getResources().getString(R.string.hc_btn_download);
            }
        }
        if (!TextUtils.isEmpty(action)) {
            actionButton.setText(action);
        }

        AdDetail adDetail = adData.detail;
        if (adDetail != null) {
            String sourKeyName = adDetail.source;
            if (!TextUtils.isEmpty(sourKeyName)) {
                // The title line shows the detail's source, and the description line shows the
                // detail's title.
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(sourKeyName);
            }

            String descKeyName = adDetail.title;
            if (!TextUtils.isEmpty(descKeyName)) {
                TextView desc = (TextView) findViewById(R.id.desc);
                desc.setText(descKeyName);
            }

            String logoUrl = adDetail.logoUrl;
            HCRoundedNetImageView appLogo = (HCRoundedNetImageView) findViewById(R.id.app_logo);
            // Hidden first so that rebinding with data that has no logo URL does not leave an
            // earlier logo on screen.
            appLogo.setVisibility(GONE);
            if (!TextUtils.isEmpty(logoUrl)) {
                appLogo.setVisibility(VISIBLE);
                appLogo.loadNetImage(logoUrl);
            }
        }
    }
}
