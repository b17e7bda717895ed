package com.norveza.payment.pricechange;

/**
 * 价格提供者，用于价格变更框提取价格
 */
public interface PriceProvider {

    /**
     * 获取原来的价格
     *
     * @return 原来的价格
     */
    String getOriginalPrice();

    /**
     * 获取新的价格
     *
     * @return 新的价格
     */
    String getNewPrice();
}
