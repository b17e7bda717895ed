package com.norveza.payment.reward;

/**
 * 打赏支付的数据
 */
public class RewardData {
}
