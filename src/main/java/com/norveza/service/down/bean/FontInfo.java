package com.norveza.service.down.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norveza.database.dao.EmptyDao;

import java.io.Serializable;

/**
 * Persisted by ORMLite in table "fonts_info". Each annotated field maps to the column named in its
 * annotation, so renaming a columnName changes the stored schema, not just the Java name.
 */
@DatabaseTable(tableName = "fonts_info")
public class FontInfo extends EmptyDao implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 11L;

    /**
     * The scenario the font applies to. TYPE_FONTS_READER (1) is the only value defined here.
     */
    @DatabaseField(columnName = "type")
    private int type;

    // 阅读器字体
    public static final int TYPE_FONTS_READER = 1;
    // id
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(columnName = "fontId")
    private String fontId;//字体的唯一id

    @DatabaseField(columnName = "fontName")
    private String fontName;//字体名称

    @DatabaseField(columnName = "fileSize")
    private long fileSize;//字体文件大小

    @DatabaseField(columnName = "fontUrl")
    private String fontUrl;//字体文件的下载链接

    @DatabaseField(columnName = "fontImgDay")
    private String fontImgDay;//字体白天模式显示文件的路径

    @DatabaseField(columnName = "fontImgNight")
    private String fontImgNight;//字体夜间模式显示文件的路径

    /**
     * A freshly constructed instance reports -100 until setDownLoadState is called. ORMLite
     * overwrites it from the column when a row is loaded.
     */
    @DatabaseField(columnName = "downLoadState")
    private int downLoadState = -100;//字体文件的状态

    @DatabaseField(columnName = "fontFileName")
    private String fontFileName;//字体文件名称

    @DatabaseField(columnName = "typeFaceProportion")
    private String typeFaceProportion;//字间距配比

    @DatabaseField(columnName = "updateTime")
    private long updateTime;//文件更新时间

    @DatabaseField(columnName = "nameCodes")
    private String nameCodes; // 字体名相关的代码

    @DatabaseField(columnName = "fullNameCodes")
    private String fullNameCodes; // 字体全名相关的代码

    @DatabaseField(columnName = "fontFileExt")
    private String fontFileExt; // 字体文件后缀

    @DatabaseField(columnName = "fullName")
    private String fullName; // 字体全名

    @DatabaseField(columnName = "temp1")
    private String temp1; // 预留临时字段1

    @DatabaseField(columnName = "temp2")
    private String temp2; // 预留临时字段2

    /**
     * 获取字体应用类型
     *
     * @return 字体应用类型
     */
    public int getType() {
        return type;
    }

    /**
     * 该字体能应用的场景
     *
     * @param type 字体应用类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the fontId
     */
    public String getFontId() {
        return fontId;
    }

    /**
     * @return the fontName
     */
    public String getFontName() {
        return fontName;
    }

    /**
     * @return the fileSize
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * @return the fontUrl
     */
    public String getFontUrl() {
        return fontUrl;
    }

    /**
     * @return the fontImg
     */
    public String getFontImgDay() {
        return fontImgDay;
    }

    /**
     * @return the fontImageNight
     */
    public String getFontImgNight() {
        return fontImgNight;
    }

    /**
     * @return the downLoadState
     */
    public int getDownLoadState() {
        return downLoadState;
    }

    /**
     * @param downLoadState the downLoadState to set
     */
    public void setDownLoadState(int downLoadState) {
        // This only changes the in-memory object. The row keeps its old state until it is written
        // back through a DAO.
        this.downLoadState = downLoadState;
    }

    /**
     * @return the fontFileName
     */
    public String getFontFileName() {
        return fontFileName;
    }

    /**
     * @return the updateTime
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(long updateTime) {
        // Like every setter here, this changes the field only. Nothing is persisted until the
        // object is saved.
        this.updateTime = updateTime;
    }

    public String getTypeFaceProportion() {
        return typeFaceProportion;
    }

    public String getNameCodes() {
        return nameCodes;
    }

    public String getFullNameCodes() {
        return fullNameCodes;
    }

    public String getFontFileExt() {
        return fontFileExt;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * @param fontId the fontId to set
     */
    public void setFontId(String fontId) {
        this.fontId = fontId;
    }

    /**
     * @param fontName the fontName to set
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @param fontUrl the fontUrl to set
     */
    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    /**
     * @param fontImg the fontImg to set
     */
    public void setFontImgDay(String fontImg) {
        // Despite the parameter name fontImg, this writes the day-mode image path, fontImgDay.
        this.fontImgDay = fontImg;
    }

    /**
     * @param fontImageNight the fontImageNight to set
     */
    public void setFontImgNight(String fontImageNight) {
        // Writes fontImgNight. Day and night paths are stored independently, so setting one never
        // changes the other.
        this.fontImgNight = fontImageNight;
    }

    /**
     * @param fontFileName the fontFileName to set
     */
    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }

    public void setFontFileExt(String fontFileExt) {
        this.fontFileExt = fontFileExt;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setTypeFaceProportion(String typeFaceProportion) {
        this.typeFaceProportion = typeFaceProportion;
    }

    public void setNameCodes(String nameCodes) {
        this.nameCodes = nameCodes;
    }

    public void setFullNameCodes(String fullNameCodes) {
        this.fullNameCodes = fullNameCodes;
    }
}
