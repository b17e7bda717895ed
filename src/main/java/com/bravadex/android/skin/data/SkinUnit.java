package com.bravadex.android.skin.data;

import java.io.Serializable;

/**
 * 皮肤包标识，由皮肤包 ID 和版本号组成。
 */
public class SkinUnit implements Serializable {
    /**
     * 默认皮肤资源包标识：skinId=999 version=1.0。
     */
    public static final SkinUnit SKINID_DEFAULT = new SkinUnit(999, "1.0");

    /** 皮肤包 ID */
    private int mSkinId;
    /** 皮肤包版本号 */
    private String mVersion;

    public SkinUnit(int id, String version) {
        mSkinId = id;
        mVersion = version;
    }

    /**
     * 检查是否为同一个皮肤资源包 ID
     *
     * @param newUnit 新的皮肤标识
     * @return true 新皮肤标识 skinid 相同，false 反之
     */
    public boolean isSameId(SkinUnit newUnit) {
        // A null newUnit throws NullPointerException. Only the numeric ID is compared; the version
        // is ignored.
        return mSkinId == newUnit.mSkinId;
    }

    /**
     * 检查皮肤包标识是否相同，同时检查 skinid 和 version
     *
     * @param newUnit 新的皮肤标识
     * @return true skinid 和 version 都相同，false 反之
     */
    public boolean isSameUnit(SkinUnit newUnit) {
        // Versions must match exactly as strings, so "1.0" and "1.00" are different units. A null
        // mVersion throws here.
        return isSameId(newUnit) && mVersion.equals(newUnit.mVersion);
    }

    public int getSkinId() {
        return mSkinId;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * 获取 version 字段的前缀，version 字段使用 . 分割，这里获取第一个 . 前面的部分，
     * 没有可用的前缀时返回空字符串。如：
     * version => 获取的前缀
     * 1.0 => 1
     * 1.0.2 => 1
     * 1.2.2 => 1
     * 2.0.2 => 2
     * @return version 的前缀
     */
    public String getVersionPrefix() {
        String version = "";
        int index = mVersion.indexOf('.');
        // Index 0 is excluded, so ".5" yields "". A version with no '.' at all, such as "3", also
        // yields "".
        if (index > 0) {
            version = mVersion.substring(0, index);
        }
        return version;
    }
}
