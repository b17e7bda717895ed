/*
 * Serializable recharge-payment bean that declares no fields beyond BaseBean.
 */
package com.norveza.bean;

import java.io.Serializable;

/**
 * 微信充值信息
 */
public class RechargeWeixinpayInfo extends BaseBean implements Serializable {
	private static final long serialVersionUID = 19274548L;

}
