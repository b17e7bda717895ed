/*
 * Declares one check that accepts or rejects a font file by its path.
 */
package com.bravadex.android.readsdk.api;

public interface FontValidator {
    /**
     * 判断字体文件是否合法。
     *
     * @return true：合法；false：非法
     */
    boolean isValidFont(String fontFilePath);
}
