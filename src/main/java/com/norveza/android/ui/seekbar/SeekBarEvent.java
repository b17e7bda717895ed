package com.norveza.android.ui.seekbar;

import android.view.View;

/**
 * 一次进度变化：哪个进度条（seekBar，也作为view给按id区分的调用方）、新进度、是否由用户拖动。
 */
public class SeekBarEvent {

    public final IndicatorSeekBar seekBar;
    public final View view;
    public final int progress;
    public final boolean fromUser;

    public SeekBarEvent(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.view = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
