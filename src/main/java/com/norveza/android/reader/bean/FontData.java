/*
 * Describes a reader font by a path and a type: FONT_TYPE_FILE for a file path or FONT_TYPE_ASSETS
 * for an assets name. The fixed serialVersionUID keeps serialized instances matching after
 * compatible field changes.
 */
package com.norveza.android.reader.bean;

import java.io.Serializable;

/**
 * 字体数据bean
 */
public class FontData implements Serializable {

    /**
     * 文件字体
     */
    public static final int FONT_TYPE_FILE = 1;
    /**
     * assets目录字体
     */
    public static final int FONT_TYPE_ASSETS = 2;

    private static final long serialVersionUID = 388767532667923463L;
    // 字体路径或assets文件名字
    private String mFontPath;
    // 字体类型
    private int mFontType;

    public int getFontType() {
        return mFontType;
    }

    public void setFontType(int fontType) {
        this.mFontType = fontType;
    }

    public String getFontPath() {
        return mFontPath;
    }

    public void setFontPath(String fontPath) {
        this.mFontPath = fontPath;
    }
}
