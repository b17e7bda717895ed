package com.norveza.bean;

/**
 * 列表样式运营弹窗的一行：图标、文字、颜色和高亮副标题
 */
public class ListStyleItem {

    private String iconUrl;
    private String text;
    private String color;
    private String day;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setImg(String img) {
        this.iconUrl = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
