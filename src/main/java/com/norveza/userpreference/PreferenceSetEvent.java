package com.norveza.userpreference;

/**
 * 兴趣设置事件
 */
public class PreferenceSetEvent {
}
