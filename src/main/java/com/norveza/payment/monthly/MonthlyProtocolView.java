/*
 * Inflates the monthly-protocol panel into this LinearLayout and routes its two text links to a
 * PaymentCallback. Every constructor reaches initView, which picks a day or night background and
 * registers this view as the click listener. The host must call setCallExternalListenerImpl for
 * clicks to do anything beyond tracking.
 */
package com.norveza.payment.monthly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.payment.R;
import com.norveza.payment.callback.PaymentCallback;

/**
 * 包月协议
 */
public class MonthlyProtocolView extends LinearLayout implements View.OnClickListener {

    private PaymentCallback callback;

    public MonthlyProtocolView(Context context) {
        // Each shorter constructor chains down to the three-argument one, so initView runs exactly
        // once per instance.
        this(context, null);
    }

    public MonthlyProtocolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthlyProtocolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_payment_dialog_monthly_protocol, this, true);

        boolean isNightMode = SkinSettingManager.getInstance().isNightMode();
        // Night mode is read once here; the background does not follow a later mode switch unless
        // the view is rebuilt.
        findViewById(R.id.monthly_protocol_tip_ll).setBackgroundResource(isNightMode ? R.drawable.pay_monthly_protocol_rect_bg_dark : R.drawable.pay_monthly_protocol_rect_bg_light);
        findViewById(R.id.monthly_auto_renew_intro_tv).setOnClickListener(this);
        findViewById(R.id.monthly_protocol_feedback_tv).setOnClickListener(this);
    }

    public void setCallExternalListenerImpl(PaymentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no callback set, a feedback click does nothing, while an auto-renew click still
        // sends its tracking event below.
        if (id == R.id.monthly_protocol_feedback_tv) {

            if (callback != null) {
                callback.goToFeedBack(getContext());
            }
        } else if (id == R.id.monthly_auto_renew_intro_tv) {
            if (callback != null) {
                callback.openAutoRenewProtocolPage(getContext());
            }

            // 协议点击打点
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            // The spm value is TrackerIds.PAY_SPM_CNT with "agreement.click" appended.
            event.setPageId("page_vip_member_buy")
                    .setSpmCnt(TrackerIds.PAY_SPM_CNT)
                    .setActionId("agreement_click")
                    .setSpm(TrackerIds.PAY_SPM_CNT + "agreement.click");
            TrackerManager.getInstance().track(event);
        }
    }
}
