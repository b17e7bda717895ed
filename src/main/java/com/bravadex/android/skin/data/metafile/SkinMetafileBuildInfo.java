/*
 * Holds a skin's name, version and type, where the type is a binary digit string whose low three
 * bits flag common, read and bookshelf use.
 */
package com.bravadex.android.skin.data.metafile;

/**
 * 元数据文件中静态描述文件内容。
 */
public class SkinMetafileBuildInfo {

    public String skinName;
    public String skinType;
    public String mVersion;

    public enum TYPE {
        COMMON, READ, BOOKSHELF
    }

    public boolean isCommon() {
        // Parsing is base 2, so "101" gives 5, making isCommon and isBookshelf true and isRead
        // false; a string that is not binary throws NumberFormatException.
        return (Integer.parseInt(skinType, 2) & 0x0001) > 0;
    }

    public boolean isRead() {
        return (Integer.parseInt(skinType, 2) & 0x0002) > 0;
    }

    public boolean isBookshelf() {
        return (Integer.parseInt(skinType, 2) & 0x0004) > 0;
    }

    public String getSkinName() {
        return skinName;
    }

    public String getSkinType() {
        return skinType;
    }

    public String getVersion() {
        return mVersion;
    }
}
