/*
 * Serializable pair of a skin id and a version string, compared by id alone or by id and version,
 * with a helper that returns the version text before its first dot.
 */
package com.norveza.skin.data;

import java.io.Serializable;

public class SkinUnit implements Serializable {

    private static final long serialVersionUID = -1404414047615350129L;

    public static final SkinUnit SKINID_DEFAULT = new SkinUnit(999, "1.0");

    private int mSkinId;

    // 版本号 例如: 1.3
    private String mVersion;

    public SkinUnit(int skinId, String version) {
        mSkinId = skinId;
        mVersion = version;
    }

    public boolean isSameId(SkinUnit skinUnit) {
        return this.mSkinId == skinUnit.mSkinId;
    }

    public boolean isSameUnit(SkinUnit skinUnit) {
        // A null version on this unit throws here, while a null version on the other unit only
        // gives false.
        return this.isSameId(skinUnit) && this.mVersion.equals(skinUnit.mVersion);
    }

    public int getSkinId() {
        return mSkinId;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * 获取版本号前缀, 例如1.3获取1
     */
    public String getVersionPrefix() {
        String prefix = "";
        int index = mVersion.indexOf('.');
        // Index 0 is excluded, so ".5" and a version with no dot both give an empty prefix.
        if (index > 0) {
            prefix = mVersion.substring(0, index);
        }
        return prefix;
    }
}
