/*
 * Plain mutable bean describing one font: its display title, weight, real and full names, two code
 * strings, file name, extension, MD5, directory, size and width, plus a download URL and a
 * selection flag. All fields are private and are reached through the getter and setter methods
 * below. There is no validation or derived state, so each setter stores exactly what it is given.
 * Instances carry no behaviour of their own and depend entirely on callers to fill and read them.
 */
package com.norveza.y4.font;

public class FontInfo2 {

    private String fontTitle; // 字体显示名
    /**
     * Starts at -100 instead of the int default 0, so an instance whose weight was never set
     * reports -100 from getFontWeight.
     */
    private int fontWeight = -100; // 字重
    private String fontFileName;//字体文件名
    private String fontFileMd5;//字体文件md5值
    private String fontName; // 字体真实名
    private String fullName; // 字体名全称
    private String fontFileDir;
    /**
     * The size is held as text, not as a number, so any size arithmetic needs parsing first.
     */
    private String fontFileSize;
    private String typeFaceProportion;//字宽
    private String nameCodes; // 字体码值一
    private String fullNameCodes;  // 字体码值二
    private String fontDownloadUrl;
    private String fontFileExt;
    /**
     * Exposed as isSelect() and setSelect(boolean) rather than through a getter and setter named
     * after the field.
     */
    private boolean isSelect;

    public String getFontFileDir() {
        return fontFileDir;
    }

    public void setFontFileDir(String fontFileDir) {
        this.fontFileDir = fontFileDir;
    }

    public String getFontFileSize() {
        return fontFileSize;
    }

    public void setFontFileSize(String fontFileSize) {
        this.fontFileSize = fontFileSize;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getFontDownloadUrl() {
        return fontDownloadUrl;
    }

    public void setFontDownloadUrl(String fontDownloadUrl) {
        this.fontDownloadUrl = fontDownloadUrl;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontTitle() {
        return fontTitle;
    }

    public void setFontTitle(String fontTitle) {
        this.fontTitle = fontTitle;
    }

    public int getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getFontFileName() {
        return fontFileName;
    }


    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public String getFontFileMd5() {
        return fontFileMd5;
    }

    public void setFontFileMd5(String fontFileMd5) {
        this.fontFileMd5 = fontFileMd5;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontFileExt(String fontFileExt) {
        this.fontFileExt = fontFileExt;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getTypeFaceProportion() {
        return typeFaceProportion;
    }

    public void setTypeFaceProportion(String typeFaceProportion) {
        this.typeFaceProportion = typeFaceProportion;
    }

    public String getNameCodes() {
        return nameCodes;
    }

    public void setNameCodes(String nameCodes) {
        this.nameCodes = nameCodes;
    }

    public String getFullNameCodes() {
        return fullNameCodes;
    }

    public void setFullNameCodes(String fullNameCodes) {
        this.fullNameCodes = fullNameCodes;
    }
}
