/*
 * Draws a battery icon from three child views inflated from layout_battery: a stroked border, an
 * inner fill whose width follows the charge, and a head. The charge arrives by two paths.
 * refreshPercent reads BatteryManager directly. A receiver for ACTION_BATTERY_CHANGED is
 * registered in onResume and removed in onPause. Both paths end in setPercent, which stores the
 * value and resizes the fill, and setVisible ties that registration to whether the view is shown.
 */
package com.norveza.reader.extensions.view.headtail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.skin.attr.TintUtils;
import com.norveza.controller.main.R;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 电池view。
 */
public class BatteryView extends LinearLayout {

    private final View remainView;
    private final LinearLayout borderView;
    private final View headView;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.layout_battery, this, true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        remainView = findViewById(R.id.battery_remain);
        borderView = findViewById(R.id.battery_border);
        headView = findViewById(R.id.battery_head);
        // Besides colouring, setColor calls refreshPercent, so the fill gets its initial width
        // here, before any broadcast arrives.
        setColor(ReaderSkinResources.getColorC3());
    }

    private float percent;


    public void setPercent(float percent) {
        this.percent = percent;
        LinearLayout.LayoutParams layoutParams = (LayoutParams) remainView.getLayoutParams();
        layoutParams.width = getBatteryDimen();
        remainView.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LayoutParams) borderView.getLayoutParams();
        // The border is reset to a fixed 17dp on every call; only the fill width depends on
        // percent.
        layoutParams2.width = dp2px(17f);
        borderView.setLayoutParams(layoutParams2);
    }

    public void setColor(int color) {
        refreshPercent();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(dp2px(1f), color);
        gradientDrawable.setCornerRadius(dp2px(2f));
        borderView.setBackground(gradientDrawable);

        // Fill and head each load their own Drawable instance, tinted to the same colour.
        Drawable drawable = getResources().getDrawable(R.drawable.shape_battery_inner);
        drawable = TintUtils.tint(drawable, color);
        remainView.setBackground(drawable);

        Drawable drawable2 = getResources().getDrawable(R.drawable.shape_battery_inner);
        drawable2 = TintUtils.tint(drawable2, color);
        headView.setBackground(drawable2);
    }

    /**
     * Fill width is percent of a 13dp track, truncated to whole pixels: with 13dp = 26px and
     * percent 37, 26 × 37 / 100 = 9.62, giving 9px.
     */
    private int getBatteryDimen() {
        return (int) (dp2px(13f) * percent/100);
    }

    private int dp2px(float dp) {
        return DeviceUtils.dip2px(getContext(), dp);
    }

    /**
     * Guards both lifecycle methods, so repeated onResume or onPause calls neither register twice
     * nor unregister a receiver that is not registered.
     */
    private boolean registered;

    public void onResume() {
        if (!registered) {
            registered = true;
            try {
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest
                // battery state to the receiver straight away.
                final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                getContext().registerReceiver(batteryReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshPercent() {
        Object batteryService = getContext().getSystemService(Context.BATTERY_SERVICE);
        if (batteryService instanceof BatteryManager) {
            int level = ((BatteryManager) batteryService).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            setPercent(level);
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The level is scaled to percent, so level 45 on scale 50 gives 90. A missing
                // level counts as 0 and a missing scale as 100.
                int level = extras.getInt(BatteryManager.EXTRA_LEVEL, 0);
                int scale = extras.getInt(BatteryManager.EXTRA_SCALE, 100);
                float percent = level * 100f / scale;
                setPercent(percent);
            }
        }
    };

    public void onPause() {
        if (registered) {
            registered = false;
            try {
                getContext().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setVisible(boolean visible) {
        super.setVisibility(visible? VISIBLE : GONE);
        if (visible) {
            onResume();
        } else {
            onPause();
        }
    }
}
