package com.norveza.model.bean.gson;

/**
 * 用户扩展信息的应答：状态、说明和数据
 */
public class UserExtraInfo {
    private String state;
    private String message;
    private UserExtraData data;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserExtraData getData() {
        return data;
    }

    public void setData(UserExtraData data) {
        this.data = data;
    }
}
