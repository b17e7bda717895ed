package com.bravadex.android.skin.data.metafile;

import com.bravadex.android.skin.data.SkinUnit;

/**
 * 一个已下载到本地的皮肤：皮肤单元、构建信息、皮肤 apk 与图标的路径。
 */
public class SkinMetafileInfo {

    private final SkinUnit mSkinUnit;
    private final SkinMetafileBuildInfo mBuildInfo;
    private final String mApkPath;
    private final String mIconPath;

    public SkinMetafileInfo(SkinUnit skinUnit, SkinMetafileBuildInfo buildInfo, String apkPath, String iconPath) {
        mSkinUnit = skinUnit;
        mBuildInfo = buildInfo;
        mApkPath = apkPath;
        mIconPath = iconPath;
    }

    public SkinUnit getSkinUnit() {
        return mSkinUnit;
    }

    public SkinMetafileBuildInfo getBuildInfo() {
        return mBuildInfo;
    }

    public String getApkPath() {
        return mApkPath;
    }

    public String getIconPath() {
        return mIconPath;
    }
}
