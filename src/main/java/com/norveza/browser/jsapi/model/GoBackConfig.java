package com.norveza.browser.jsapi.model;

/**
 * 网页下发的返回按钮配置：按钮文字、图标、背景色和最大宽度（像素）。
 */
public class GoBackConfig {

    private String btnText;
    private String iconUrl;
    private String bgColor;
    private int maxWidth;

    public String getBtnText() {
        return btnText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public int getMaxWidth() {
        return maxWidth;
    }
}
