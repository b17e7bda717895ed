/*
 * Indexes the skins bundled in assets under skinres when the singleton is first created, with one
 * directory per numeric skin id. It installs a bundled skin by passing its apk and icon streams to
 * the metafile manager. An entry is kept only when its buildinfo parses, so getResource returns
 * null for ids with no assets or no readable build info.
 */
package com.norveza.skin.intent;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileBuildInfo;
import com.bravadex.android.skin.data.metafile.SkinMetafileManager;
import com.norveza.support.global.app.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 内置皮肤资源管理
 */
public class SkinResourceManager {

    /**
     * Asset-relative paths and parsed build info for one bundled skin.
     */
    public static class SkinResourceInfo {
        public int skinId;
        public SkinMetafileBuildInfo buildInfo;
        public String apkPath;
        public String iconPath;
    }

    private static SkinResourceManager instance;
    private Map<Integer, SkinResourceInfo> resources;

    private SkinResourceManager() {
        resources = loadResources();
    }

    /**
     * Synchronized lazy creation means concurrent first calls scan the assets only once.
     */
    public static synchronized SkinResourceManager getInstance() {
        if (instance == null) {
            instance = new SkinResourceManager();
        }
        return instance;
    }

    private Map<Integer, SkinResourceInfo> loadResources() {
        Map<Integer, SkinResourceInfo> resources = new HashMap<>(16);
        try {
            // Each directory name must be an integer. A non-numeric name throws
            // NumberFormatException, which the catch below turns into ending the scan with the
            // entries collected so far.
            String[] dirs = AppContextHolder.getApplication().getAssets().list("skinres");
            for (String res : dirs) {
                SkinResourceInfo resInfo = new SkinResourceInfo();
                int skinId = Integer.parseInt(res);
                resInfo.skinId = skinId;
                resInfo.apkPath = "skinres/" + skinId + "/skin.apk";
                resInfo.iconPath = "skinres/" + skinId + "/icon.png";
                resInfo.buildInfo = readBuildInfo("skinres/" + skinId + "/buildinfo");
                // Missing or unreadable build info yields null, and that skin is skipped.
                if (resInfo.buildInfo != null) {
                    resources.put(skinId, resInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    private SkinMetafileBuildInfo readBuildInfo(String path) {
        try {
            InputStream is = AppContextHolder.getApplication().getAssets().open(path);
            // An IOException on open or parse returns null; other exceptions propagate to the
            // catch in loadResources.
            return SkinMetafileManager.getInstance().parseBuildInfo(is);
        } catch (IOException ignored) {
        }
        return null;
    }

    public SkinResourceInfo getResource(int skinId) {
        return resources.get(skinId);
    }

    public boolean installSkin(SkinUnit skinUnit) {
        // An unknown id fails without opening any asset.
        SkinResourceInfo res = getResource(skinUnit.getSkinId());
        if (res == null) {
            return false;
        }

        InputStream ipaIs = null, iconIs = null;
        try {
            // If the icon asset fails to open, the apk stream is still closed in finally and false
            // is returned.
            ipaIs = AppContextHolder.getApplication().getAssets().open(res.apkPath);
            iconIs = AppContextHolder.getApplication().getAssets().open(res.iconPath);

            // The result of saveSkin is returned directly, and both streams are closed afterwards
            // in finally.
            return SkinMetafileManager.getInstance().saveSkin(AppContextHolder.getApplication(),
                    skinUnit.getSkinId(),
                    res.buildInfo, ipaIs, iconIs);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ipaIs != null) {
                try {
                    ipaIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (iconIs != null) {
                try {
                    iconIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException.
        return false;
    }
}
