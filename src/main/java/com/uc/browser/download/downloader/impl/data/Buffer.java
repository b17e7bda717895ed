package com.uc.browser.download.downloader.impl.data;

/**
 * 一块收到的数据，length 为其中有效的字节数
 */
public class Buffer {
    public final byte[] data;
    public int length;

    public Buffer(int capacity) {
        data = new byte[capacity];
    }
}
