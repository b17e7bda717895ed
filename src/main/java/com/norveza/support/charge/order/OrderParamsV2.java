package com.norveza.support.charge.order;

/**
 * 新下单接口（createOrderV2 / createOrderV3）的参数；modeId 是充值方式：1 支付宝，4 微信，9 花呗
 */
public class OrderParamsV2 {

    private String url;
    private String userId;
    private String modeId;
    private String bizBody;
    private String bizCode;
    private String price;
    private String productId;
    private String productPrice;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getBizBody() {
        return bizBody;
    }

    public void setBizBody(String bizBody) {
        this.bizBody = bizBody;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public boolean isAliPay() {
        return "1".equals(modeId);
    }

    public boolean isHuabeiPay() {
        return "9".equals(modeId);
    }
}
