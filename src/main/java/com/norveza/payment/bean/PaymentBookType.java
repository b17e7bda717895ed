package com.norveza.payment.bean;

/**
 * 书籍类型
 */
public enum PaymentBookType {
    /**
     * 默认的TXT类型
     */
    PAYMENT_DEFAULT_BOOK_TYPE,

    /**
     * EPUB类型
     */
    PAYMENT_EPUB_BOOK_TYPE,

    /**
     * 咪咕类型
     */
    PAYMENT_MIGU_BOOK_TYPE,

    /**
     * 轻小说类型
     */
    PAYMENT_LIGHT_NOVEL_BOOK_TYPE,

    /**
     * 听书类型
     */
    PAYMENT_AUDIO_BOOK_TYPE
}
