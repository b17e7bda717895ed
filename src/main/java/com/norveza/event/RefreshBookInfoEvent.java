package com.norveza.event;

/**
 * 书籍信息已更新（目录下载后），阅读页重新读取书籍信息
 */
public class RefreshBookInfoEvent {
}
