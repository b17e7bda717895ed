package com.norveza.support.charge

/** 充值方式：支付宝、微信、花呗（花呗经支付宝支付） */
enum class PayServiceType {
    ALIPAY,
    WXPAY,
    HUABEI
}
