package com.norveza.event;

/**
 * 用于通知网页刷新新手礼包结果的事件
 */
public class RefreshNewGuideGiftEvent {
}
