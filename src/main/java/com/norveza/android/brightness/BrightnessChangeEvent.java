package com.norveza.android.brightness;

/**
 * 亮度调整事件
 */
public class BrightnessChangeEvent {
}
