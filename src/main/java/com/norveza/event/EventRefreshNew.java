package com.norveza.event;

/**
 * 未读消息等红点数据有变化，收到的页面重画红点
 */
public class EventRefreshNew {
}
