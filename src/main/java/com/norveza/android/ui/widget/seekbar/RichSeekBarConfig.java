/*
 * Holds one seek bar's settings for orientation, thumb, track, labels, ticks, value range and
 * animation, plus its current progress and drag state. The fields are package-visible, so the
 * owning bar and the other classes in its package read and write them directly, with no accessors.
 */
package com.norveza.android.ui.widget.seekbar;

import java.text.NumberFormat;

/**
 * RichSeekBar 配置选项
 */
public class RichSeekBarConfig {
    boolean vertical;
    boolean reverse;       // 是否反向

    boolean showThumb;
    boolean touchEnabled;

    int thumbColor;        // 滑块颜色
    int thumbRadius;       // 滑块半径
    int thumbWidth;
    int thumbHeight;
    float thumbPadding;
    int trackColor;        // 轨道颜色
    int trackHeight;
    int trackWidth;

    boolean showLabel;
    String unit;           // 进度单位
    int labelColor;
    int decimalDigits;

    boolean showTicks;
    int tickCount;
    float stepSize;
    int secondaryColor;
    float minValue;
    float maxValue;

    long animationDuration;
    boolean animated;
    boolean autoHide;
    int textColor;
    int textSize;
    int textPadding;
    boolean showText;
    String[] tickLabels;

    float progress;        // 进度值

    boolean dragging;

    NumberFormat numberFormat;

    private RichSeekBar owner;

    /**
     * Only code in the same package can create a config, and the constructor binds it to its
     * owning bar for the object's lifetime.
     */
    RichSeekBarConfig(RichSeekBar owner) {
        this.owner = owner;
    }

}
