/*
 * Reads the current reader skin from SkinSettingManager to report its id, its name and whether it
 * is a night skin. isNightSkin builds on getSkinId, which returns 0 when no reader skin unit is
 * set.
 */
package com.norveza.y4.skin;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileBuildInfo;
import com.bravadex.android.skin.data.metafile.SkinMetafileInfo;
import com.bravadex.android.skin.data.setting.SkinSettingManager;

/**
 * 皮肤辅助类
 */
public class SkinHelper {

    public final static int[] skinIds = { 6, 2, 0, 15 };

    /**
     * 是否是夜间模式
     */
    public static boolean isNightSkin() {
        int skinId = getSkinId();
        // Night means the id is one of six listed values; the fallback id 0 is not among them, so
        // with no skin unit the result is false.
        return skinId == 15 || skinId == 8 || skinId == 9 || skinId == 4 || skinId == 10 || skinId == 11;
    }

    /**
     * 获取当前皮肤id
     *
     * @return 皮肤id
     */
    public static int getSkinId() {
        SkinSettingManager skinSettingManager = SkinSettingManager.getInstance();
        SkinUnit skinUnit = skinSettingManager.getSkinUnit(SkinMetafileBuildInfo.TYPE.READ);
        int skinId = 0;
        if (skinUnit == null) {
            return skinId;
        }
        skinId = skinUnit.getSkinId();
        return skinId;
    }

    /**
     * 获取当前皮肤名称
     *
     * @return 皮肤名称
     */
    public static String getSkinName() {
        SkinSettingManager skinSettingManager = SkinSettingManager.getInstance();
        SkinMetafileInfo skinInfo = skinSettingManager.getSkinMetafileInfo(SkinMetafileBuildInfo.TYPE.READ);
        if (skinInfo == null) {
            // A fixed fallback name is returned when no reader skin metafile info exists.
            return "亮黄色";
        }
        return skinInfo.getBuildInfo().getSkinName();
    }

}
