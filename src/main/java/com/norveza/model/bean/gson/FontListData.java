package com.norveza.model.bean.gson;

import com.norveza.service.down.bean.FontInfo;

import java.util.List;

/**
 * 字体列表接口的结果：state、message 和字体列表
 */
public class FontListData {

    private String state;

    private String message;

    private List<FontInfo> data;

    public void setState(String state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<FontInfo> getData() {
        return data;
    }

    public void setData(List<FontInfo> data) {
        this.data = data;
    }

    /** state 为 "200" */
    public boolean isSuccess() {
        return "200".equals(state);
    }
}
