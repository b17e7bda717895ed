/*
 * Builds the banner's display view from a NativeAdapter and reports its first show to the adapter.
 * getView detaches the adapter's ad view from any old parent and wraps it in a fresh
 * BannerShowMonitor sized from the product's ADN width and height. It then overlays the ad-choice
 * view at a corner chosen from the product and registers itself as the monitor's listener.
 */
package com.elravo.sdk.business.ad;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.elravo.api.BaseAd;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdapter;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.util.UiUtil;

/**
 * Banner ad.
 */
public class BaseBannerAd extends BaseAd implements BannerShowMonitor.OnBannerShowListener {

    @SuppressWarnings("unused")
    private static final String TAG      = "BaseBannerAd";

    protected boolean    mShownLogged;

    public BaseBannerAd(AdnAdapter adapter) {
        super(adapter);
    }

    public View getView() {
        // The adapter is cast without a check, so a banner must be built with a NativeAdapter; a
        // null ad view makes getView return null.
        NativeAdapter adapter = (NativeAdapter) this.mAdapter;
        View adView = adapter.getAdView();

        if (adView != null) {

            //先清除自身之前的 parent，如果有，再 reset 新的 parent。(防止上一个没有被解除)
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }

            BannerShowMonitor bannerShowMonitor = new BannerShowMonitor(EngineContext.getApplicationContext());
            int adnWidth = adapter.getAdnProduct().getAdnWidth();
            int adnHeight = adapter.getAdnProduct().getAdnHeight();
            // Width and height are treated as dp and converted to pixels against the application
            // context.
            bannerShowMonitor.addView(adView, UiUtil.dpToPx(EngineContext.getApplicationContext(), adnWidth),
                    UiUtil.dpToPx(EngineContext.getApplicationContext(), adnHeight));
            bannerShowMonitor.setViewShowListener(this);

            //添加广告角标
            int adChoiceLocation = adapter.getAdnProduct().getAdChoiceLocation();
            // -2 is WRAP_CONTENT, so the ad-choice view keeps its own size and only its gravity
            // places it.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
            lp.gravity = getAdChoiceGravity(adChoiceLocation);
            View adChoiceView = adapter.getAdChoiceView();
            if (adChoiceView != null) {
                bannerShowMonitor.addView(adChoiceView, lp);
            }

            return bannerShowMonitor;
        }

        return null;
    }

    private int getAdChoiceGravity(int choiceGravity) {
        int presentFormGravity = Gravity.TOP | Gravity.RIGHT;
        // For example, 3 maps to LEFT|BOTTOM, while 1 or any code not listed keeps TOP|RIGHT.
        switch (choiceGravity) {
            case AdnProduct.ADCHOICE_TOP_LEFT:
                presentFormGravity = Gravity.LEFT | Gravity.TOP;
                break;
            case AdnProduct.ADCHOICE_BOTTOM_RIGHT:
                presentFormGravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case AdnProduct.ADCHOICE_BOTTOM_LEFT:
                presentFormGravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            default:
                break;
        }
        return presentFormGravity;
    }

    @Override
    public void onBannerShow() {
        // The monitor may report again after being detached and re-attached, so this flag limits
        // onShowFromSdk to one call per ad object.
        if (!mShownLogged) {
            mShownLogged = true;
            mAdapter.onShowFromSdk();
        }
    }
}
