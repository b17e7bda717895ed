package com.norveza.bean;

import java.io.Serializable;

/**
 * 充值档位：价格 id、金额、可得书豆与提示
 */
public class OrderInfo2 implements Serializable {

    private String priceId;

    private float price;

    private String shudou;

    private String prompt;

    private boolean checked;

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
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
}
