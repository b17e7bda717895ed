package com.norveza.y4.common;

/**
 * 网络连接变化事件，通过EventBus分发给阅读器
 */
public class NetChangeEvent {
}
