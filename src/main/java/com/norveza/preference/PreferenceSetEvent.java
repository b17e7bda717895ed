package com.norveza.preference;

/**
 * 喜好设置事件
 */
public class PreferenceSetEvent {
}
