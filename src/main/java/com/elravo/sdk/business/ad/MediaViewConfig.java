package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.sdk.business.adn.adapter.MediaAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad icon's container in a native layout (id native_ad_icon): it shows the source's icon view
 * and releases it. Also keeps a source's media view settings per slot.
 */
public class MediaViewConfig extends FrameLayout {

    private static final Map<String, Integer> sValues = new HashMap<>();

    private MediaAdapter mNativeAdapter;
    private View mIconView;

    public MediaViewConfig(Context context) {
        super(context);
    }

    public MediaViewConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static synchronized void put(String slotKey, int adnId, String key, int value) {
        sValues.put(slotKey + "_" + adnId + "_" + key, value);
    }

    /**
     * Shows the adapter's icon view here; an adapter without one leaves this empty.
     */
    public void setNativeAd(MediaAdapter mediaAdapter) {
        destroy();
        View iconView = mediaAdapter == null ? null : mediaAdapter.getAdIconView();
        if (iconView == null) {
            return;
        }
        mIconView = iconView;
        mNativeAdapter = mediaAdapter;
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mediaAdapter.setNativeAdToAdIconView(iconView);
    }

    public void destroy() {
        if (mNativeAdapter != null && mIconView != null) {
            mNativeAdapter.destroyAdIconView(mIconView);
            removeView(mIconView);
        }
        mNativeAdapter = null;
        mIconView = null;
    }
}
