package com.norveza.support.charge.order;

/**
 * 下单接口（orderCreate / 支付宝、微信充值接口）的参数
 */
public class OrderParams {

    private String url;
    private String userId;
    private String imei;
    private String sn;
    /** 充值价格项的ID，以 itemId 发送 */
    private String rechargePriceId;
    private String modeId;
    private String transmitKey;
    /** 以 bizCode 发送 */
    private String payType;
    private String spendBody;
    private String bizData;
    /** 以 source 发送 */
    private String pageSource;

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

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRechargePriceId() {
        return rechargePriceId;
    }

    public void setRechargePriceId(String rechargePriceId) {
        this.rechargePriceId = rechargePriceId;
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getTransmitKey() {
        return transmitKey;
    }

    public void setTransmitKey(String transmitKey) {
        this.transmitKey = transmitKey;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getSpendBody() {
        return spendBody;
    }

    public void setSpendBody(String spendBody) {
        this.spendBody = spendBody;
    }

    public String getBizData() {
        return bizData;
    }

    public void setBizData(String bizData) {
        this.bizData = bizData;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }
}
