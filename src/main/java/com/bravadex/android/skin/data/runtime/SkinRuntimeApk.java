/*
 * Opens a stored skin apk as a separate Resources object and maps host resource ids to same-named
 * entries in it. create runs loadApk, which registers the apk path on a new AssetManager and pairs
 * it with the host's display metrics and configuration; mapResourceId then relies on both the host
 * and skin resources recorded there.
 */
package com.bravadex.android.skin.data.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bravadex.android.skin.SkinInstaller;
import com.bravadex.android.skin.data.metafile.SkinMetafileInfo;

import java.io.File;
import java.lang.reflect.Method;

/**
 * skin.apk解析。
 */
public class SkinRuntimeApk {

    private Resources runtimeResources = null;
    private String mPackageName = null;
    private Resources appResources;
    private String appPackageName;

    /**
     * 根据元数据文件信息构建SkinRuntimeApk。
     *
     * @param metafileInfo 元数据文件信息
     * @return apk，加载失败时返回null
     */
    public static SkinRuntimeApk create(SkinMetafileInfo metafileInfo) {
        SkinRuntimeApk info = new SkinRuntimeApk();
        // A failed load returns null instead of a half-initialised object, so every returned
        // instance has both resource sets.
        if (!info.loadApk(metafileInfo.getApkPath())) {
            return null;
        }
        return info;
    }

    private SkinRuntimeApk() {
    }

    private boolean loadApk(String apkPath) {
        if (!new File(apkPath).exists()) {
            return false;
        }
        try {
            Context hostContext = SkinInstaller.getAppContext();
            appResources = hostContext.getResources();
            appPackageName = hostContext.getPackageName();
            // Only the package name is taken from this; if the archive cannot be parsed the result
            // is null and the dereference below lands in the catch.
            PackageInfo pInfo = hostContext.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            AssetManager assetManager = AssetManager.class.newInstance();
            // addAssetPath is not public API, so it is reached by reflection to point the fresh
            // AssetManager at the apk file.
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);
            Resources hostResources = SkinInstaller.getAppContext().getResources();
            DisplayMetrics metrics = hostResources.getDisplayMetrics();
            Configuration conf = hostResources.getConfiguration();
            Resources skinResInst = new Resources(assetManager, metrics, conf);
            mPackageName = pInfo.packageName;
            runtimeResources = skinResInst;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取apk对应的资源。
     *
     * @return 资源
     */
    public Resources getRuntimeResources() {
        return runtimeResources;
    }

    /**
     * ResourceId mapping, map soft resource ID to id in skin package.
     * @param resId     Original resource id
     * @param resType   The resource type before the mapping
     * @return Mapped resource id
     */
    public int mapResourceId(int resId, String resType) {
        // Ids from other packages, such as the framework, are not remapped and give 0, as does a
        // host entry the skin lacks, since getIdentifier returns 0 then. E.g. a host color named
        // text_main maps to the skin package's color text_main, whatever its numeric id.
        String resPkgName = appResources.getResourcePackageName(resId);
        if (!TextUtils.equals(resPkgName, appPackageName)) {
            return 0;
        }
        String resName = appResources.getResourceEntryName(resId);
        int skinResId = runtimeResources.getIdentifier(resName , resType, mPackageName);
        return skinResId;
    }
}
