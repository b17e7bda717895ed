package com.norveza.support.charge.order;

/**
 * 下单结果：订单号、拉起支付的参数 payInfo、是否只签约（onlySign 为 "1" 或 "true"），以及原始 data
 */
public class ChargeOrderInfo {

    private String orderId;
    private String payInfo;
    private String onlySign;
    private String data;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getOnlySign() {
        return onlySign;
    }

    public void setOnlySign(String onlySign) {
        this.onlySign = onlySign;
    }

    public boolean isOnlySign() {
        return "1".equals(onlySign) || "true".equalsIgnoreCase(onlySign);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
