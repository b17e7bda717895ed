package com.norveza.android.ui.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 进度条：把拖动过程交给IndicatorSeekBarListener，并可按0到1的比例读写进度。
 */
public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(final IndicatorSeekBarListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onSeekBarChanged(new SeekBarEvent(IndicatorSeekBar.this, progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onProgressStart(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onProgressStop(IndicatorSeekBar.this);
            }
        });
    }

    /** 进度占最大值的比例，0到1 */
    public float getPercent() {
        return getMax() > 0 ? (float) getProgress() / getMax() : 0f;
    }

    public void setPercent(float percent) {
        setProgress(Math.round(percent * getMax()));
    }
}
