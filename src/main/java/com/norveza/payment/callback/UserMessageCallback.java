package com.norveza.payment.callback;

/**
 * 接收宿主回填的余额、豆券数与免费章数（setBookInfo(balance, douTicketCount, chapterFreeCount)）
 */
public class UserMessageCallback extends UserMessage {
}
