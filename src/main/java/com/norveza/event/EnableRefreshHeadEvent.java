package com.norveza.event;

/**
 * 首页下拉刷新头可用的事件（MainActivity 订阅）
 */
public class EnableRefreshHeadEvent {
}
