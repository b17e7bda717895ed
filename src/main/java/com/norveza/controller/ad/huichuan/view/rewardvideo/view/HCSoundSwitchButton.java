/*
 * Toggles video sound on and off with a single icon button: each click flips the muted flag, swaps
 * the icon and reports the new state to the listener as sound on or off. setSoundDefaultMute sets
 * the starting state without notifying the listener, so the owner sets its player's mute state
 * separately.
 */
package com.norveza.controller.ad.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norveza.controller.ad.huichuan.R;
import com.norveza.controller.ad.huichuan.utils.DisplayUtils;

/**
 * 视频声音的开和关控制按钮
 *
 */
public class HCSoundSwitchButton extends LinearLayout implements View.OnClickListener {

    /**
     * Starts muted. The icon follows this flag in the constructor, on clicks and in
     * setSoundDefaultMute.
     */
    private boolean soundMuted = true;            //是否静音
    private ImageView soundIcon;                    //声音开关图标
    private SoundSwitchListener statusListener;    //状态改变后的监听器

    public HCSoundSwitchButton(Context context) {
        this(context, null);
    }

    public HCSoundSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The icon fills the button and carries the rounded background drawable, while the 10 dp
        // padding set below surrounds it inside the clickable view.
        soundIcon = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        soundIcon.setLayoutParams(params);
        addView(soundIcon);

        int padding = DisplayUtils.dip2px(context, 10f);
        setPadding(padding, padding, padding, padding); //设置内部padding

        soundIcon.setBackgroundResource(R.drawable.shape_bg_hc_func_btn);

        // Draws the icon for the starting muted state before any setter runs.
        updateIcon();
        setOnClickListener(this);
    }

    public void setSoundDefaultMute(boolean isMute) {
        this.soundMuted = isMute;
        updateIcon();
    }

    /**
     * 设置sound开关状态改变的监听器
     *
     * @param listener 监听器
     */
    public void setSoundSwitchStatusChangedListener(SoundSwitchListener listener) {
        statusListener = listener;
    }

    /**
     * 开关按钮状态改变监听器
     */
    public interface SoundSwitchListener {
        /**
         * 开关状态变化后，回调该方法
         *
         * @param isOpen 是否开启
         */
        void onStatueChanged(boolean isOpen);
    }

    /**
     * 更新图标状态
     */
    private void updateIcon() {
        int iconResId = soundMuted ? R.drawable.icon_hc_sound_close : R.drawable.icon_hc_sound_open;
        soundIcon.setImageResource(iconResId);
    }

    // 点击事件监听
    @Override
    public void onClick(View v) {
        soundMuted = !soundMuted;
        updateIcon();

        if (statusListener != null) {
            // The listener receives isOpen, the inverse of the new muted flag: a click that
            // unmutes reports true.
            statusListener.onStatueChanged(!soundMuted);
        }
    }
}
