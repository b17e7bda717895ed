/*
 * Plain event holder with only public, mutable fields and no constructor logic.
 */
package com.norveza.payment.event;

public class PaySuccessEvent {

    /**
     * 是否支持自动续费
     */
    public boolean autoRenew;

    /**
     * 支付的书籍id
     */
    public String bookId;

    /**
     * 支付的章节id
     */
    public String chapterId;



}
