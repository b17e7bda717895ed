package com.norveza.android.ui.seekbar;

/**
 * IndicatorSeekBar的回调：进度变化、开始拖动、结束拖动。
 */
public interface IndicatorSeekBarListener {

    void onSeekBarChanged(SeekBarEvent seekBarEvent);

    void onProgressStart(IndicatorSeekBar seekBar);

    void onProgressStop(IndicatorSeekBar seekBar);
}
