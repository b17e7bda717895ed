package com.norveza.bean;

/**
 * 购买弹窗里包月的优惠信息
 */
public class BargainInfo {
}
