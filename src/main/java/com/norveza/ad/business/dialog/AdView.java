/*
 * A ConstraintLayout that inflates an ad layout into itself, finds its child views and colours
 * them according to the skin's night mode when it is constructed. The constructor also asks the
 * ContextFactory service for a context object. It keeps that object as host only when it
 * implements AdViewHost; otherwise host stays null. A listener passed to setListener is stored
 * directly and also handed to a private delegate.
 */
package com.norveza.ad.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.ad.sdk.R;
import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.controller.account.ContextFactory;

public class AdView extends androidx.constraintlayout.widget.ConstraintLayout {
    private Context context;
    private LinearLayout elementView;
    private View logoView;
    private View nightMarkView;
    private TextView extTitleView;
    private TextView descView;
    private TextView extBtnView;
    private AdViewListener listener;
    private final AdViewHost host;
    private NativeAdData nativeAdData;
    private final ListenerDelegate listenerDelegate;
    private TextView sourceNameView;
    /**
     * Package-private so AdViewImageListener can read it. That class rounds images only when this
     * field and cornerRadiusDp are both above zero, and it passes this value as the corner flags.
     */
    int borderWidth;
    int cornerRadiusDp;

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // This must run before initView, because findViewById only finds the children this call
        // adds; passing this view as root attaches them to it.
        inflate(context, R.layout.layout_ad_view, this);
        ContextFactory contextFactory = ServiceManager.getService(ContextFactory.class);
        Object createdContext = contextFactory.create(context);
        AdViewHost createdHost = null;
        if (createdContext instanceof AdViewHost) {
            createdHost = (AdViewHost) createdContext;
        }
        this.host = createdHost;
        initView();

        listenerDelegate = new ListenerDelegate();
    }

    private void initView() {
        elementView = (LinearLayout) findViewById(R.id.ad_element_view);
        nightMarkView = findViewById(R.id.ad_element_view_night_mark);
        extTitleView = (TextView) findViewById(R.id.ad_ext_title);
        descView = (TextView) findViewById(R.id.ad_desc);
        extBtnView = (TextView) findViewById(R.id.ad_ext_btn);
        logoView = findViewById(R.id.ad_logo);
        sourceNameView = findViewById(R.id.ad_element_view_source_name);
        sourceNameView.setTextColor(Color.parseColor("#96FFFFFF"));
        sourceNameView.setBackgroundResource(R.drawable.bg_ad_source_name);
        applyNightMode();
    }

    /**
     * Reads the night-mode flag once, at the time of the call. From it, each view gets one of two
     * fixed text colours, and the button gets one of two backgrounds.
     */
    private void applyNightMode() {
        boolean isNightMode = SkinSettingManager.getInstance().isNightMode();
        extTitleView.setTextColor(isNightMode ? 0xFF6A6A6A : 0xFF1A1A1A);
        descView.setTextColor(isNightMode ? 0xFF525252 : 0xFF838383);
        extBtnView.setTextColor(isNightMode ? 0xFF115840 : 0xFF23B383);
        extBtnView.setBackgroundResource(isNightMode ? R.drawable.bg_ad_view_button_night : R.drawable.bg_ad_view_button);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        listenerDelegate.setDelegate(listener);
    }

    public NativeAdData getNativeAdData() {
        return nativeAdData;
    }

    /**
     * Holds the listener passed to setListener.
     */
    private static class ListenerDelegate implements AdViewListener {
        private AdViewListener delegate;
        public void setDelegate(AdViewListener delegate) {
            this.delegate = delegate;
        }

    }
}
