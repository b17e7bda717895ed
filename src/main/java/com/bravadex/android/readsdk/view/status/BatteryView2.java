/*
 * Battery gauge for the reader status bar, built from three color blocks: an outlined body, a fill
 * whose extent scales with charge percent, and a terminal nub. While visible it listens for
 * ACTION_BATTERY_CHANGED; setVisible routes to onResume and onPause, and receiverRegistered keeps
 * registration and unregistration paired. Because that broadcast is sticky, registering delivers
 * the current level at once.
 */
package com.bravadex.android.readsdk.view.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ColorBlock;
import com.bravadex.android.readsdk.view2.StatusItem;

public class BatteryView2 extends StatusItem {

    private boolean receiverRegistered;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Example: level 45 of scale 100 gives 45 percent; missing extras (-1) or a zero
                // scale leave the last percent in place.
                percent = level * 100f / scale;
                batteryLevel.setBounds(dp2px(2), dp2px(2), getBatteryDimen(), dp2px(9) - dp2px(2) * 2);
            }
        }
    };
    private ColorBlock batteryBody;
    private float percent;
    private ColorBlock batteryLevel;
    private ColorBlock batteryTerminal;


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Bounds are set only when the layout changes; between layouts only the receiver
            // resizes the fill.
            batteryBody.setBounds(0, 0, dp2px(17), dp2px(9));
            batteryLevel.setBounds(dp2px(2), dp2px(2), getBatteryDimen(), dp2px(9) - dp2px(2) * 2);
            batteryTerminal.setBounds(dp2px(17), dp2px(5) / 2, dp2px(1.5f), dp2px(4));
        }
    }

    public void setColor(int color) {
        // Only the body takes a border color while the fill and terminal take a background color,
        // so the body reads as an outline.
        batteryBody.setBorderColor(color);
        batteryLevel.setBackgroundColor(color);
        batteryTerminal.setBackgroundColor(color);
    }

    /**
     * 计算电量范围尺寸
     */
    private int getBatteryDimen() {
        // The fill spans at most 13 dp: at 45 percent with 39 px for 13 dp, (int)(39 * 45 / 100) =
        // 17 px.
        return (int) (dp2px(13) * percent / 100f);
    }

    private int dp2px(float dp) {
        return DeviceUtils.dip2px(getContext(),dp);
    }

    protected BatteryView2() {
        super(null);
    }

    public void onResume() {
        if(!receiverRegistered){
            receiverRegistered = true;
            try {
                IntentFilter batteryFilter
                        = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                getContext().registerReceiver(batteryReceiver, batteryFilter);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onPause() {
        if(receiverRegistered) {
            receiverRegistered = false;
            try {
                getContext().unregisterReceiver(batteryReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(visible){
            onResume();
        }else {
            onPause();
        }
    }
}
