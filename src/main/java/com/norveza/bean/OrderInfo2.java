package com.norveza.bean;

import java.io.Serializable;

/**
 * 充值档位：价格 id、金额、可得书豆、提示与下单透传参数
 */
public class OrderInfo2 implements Serializable {

    private String priceId;

    private String price;

    private String shudou;

    private String prompt;

    private boolean checked;

    private String transmitKey;

    private String extra;

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShudou() {
        return shudou;
    }

    public void setShudou(String shudou) {
        this.shudou = shudou;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTransmitKey() {
        return transmitKey;
    }

    public void setTransmitKey(String transmitKey) {
        this.transmitKey = transmitKey;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
