/*
 * Flips a muted flag on each tap, swaps the icon to match, and tells one listener the new state as
 * sound opened, the inverse of muted. setSoundDefaultMute sets the starting state without calling
 * the listener, so the owner must apply the same state to its player itself.
 */
package com.norveza.controller.ad.common.view.rewardvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.utils.DisplayUtils;

/**
 * 视频播放页的音量按钮
 */
public class SoundSwitchButton extends LinearLayout implements View.OnClickListener {

    private ImageView iconView;
    private SoundStatusListener listener;
    /**
     * Muted until setSoundDefaultMute says otherwise.
     */
    private boolean soundMuted = true;

    public SoundSwitchButton(Context context) {
        this(context, null);
    }

    public SoundSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        iconView = new ImageView(context);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        addView(iconView);

        // 10dp of padding surrounds the icon, so taps near it also land on this clickable layout.
        int padding = DisplayUtils.dip2px(context, 10.0F);
        setPadding(padding, padding, padding, padding);

        iconView.setBackgroundResource(R.drawable.shape_bg_common_func_btn);

        updateIcon();

        setOnClickListener(this);
    }

    public void setSoundDefaultMute(boolean defaultMute) {
        this.soundMuted = defaultMute;
        updateIcon();
    }

    public void setSoundSwitchStatusChangedListener(SoundStatusListener listener) {
        this.listener = listener;
    }

    private void updateIcon() {
        iconView.setImageResource(soundMuted ? R.drawable.icon_common_sound_close : R.drawable.icon_common_sound_open);
    }

    @Override
    public void onClick(View v) {
        // The icon updates before the listener is told, so it shows the new state even when no
        // listener is set.
        soundMuted = !soundMuted;
        updateIcon();

        if (listener != null) {
            listener.onStatueChanged(!soundMuted);
        }
    }

    public interface SoundStatusListener {

        void onStatueChanged(boolean isSoundOpened);
    }
}
