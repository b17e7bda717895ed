/*
 * Static queries over the current skin setting. It covers the fallback rules for the common and
 * read skin units, skin-id and version classification, and a persisted first-night-mode flag. When
 * the setting has no unit, the getters substitute SkinUnit.SKINID_DEFAULT, or for reading first
 * try the bundled skin with id 0. Skin ids of 1000 and above count as online, so 999 is local and
 * 1000 is online.
 */
package com.norveza.skin.intent;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileBuildInfo;
import com.bravadex.android.skin.data.metafile.SkinMetafileInfo;
import com.bravadex.android.skin.data.metafile.SkinMetafileManager;
import com.bravadex.android.skin.data.setting.SkinIntent;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.skin.SkinConstants;
import com.norveza.support.global.app.AppContextHolder;

public class SkinConfigUtil {

    private static final String TAG = CommonUtils.addSqPrefix("SkinConfigUtil");

    /**
     * 获取当前公共皮肤id
     */
    public static int getCommonSkinId() {
        // No null check here; this relies on getCommonSkinUnit's fallback to the default unit.
        SkinUnit unit = getCommonSkinUnit();
        return unit.getSkinId();
    }

    /**
     * 获取当前的公共皮肤
     */
    public static SkinUnit getCommonSkinUnit() {
        SkinUnit unit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON);
        if (unit == null) {
            unit = SkinUnit.SKINID_DEFAULT;
        }
        return unit;
    }

    /**
     * 阅读皮肤
     */
    public static SkinUnit getReadSkinUnit() {
        SkinUnit unit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.READ);
        if (unit == null) {
            // With no read skin set, the bundled asset skin with id 0 is used if it is present,
            // taking its id and build version; otherwise the default unit is used.
            SkinResourceManager.SkinResourceInfo info = SkinResourceManager.getInstance().getResource(0);
            if (info != null) {
                unit = new SkinUnit(info.skinId, info.buildInfo.getVersion());
            } else {
                unit = SkinUnit.SKINID_DEFAULT;
            }
        }

        return unit;
    }

    /**
     * 视图皮肤单元是否为空
     */
    public static boolean isCommonSkinUnset() {
        // True only when the setting holds no common unit, even though getCommonSkinUnit would
        // then return the default.
        return hasNoCommonSkinUnit();
    }

    /**
     * 当前公共皮肤单元是否为空
     */
    public static boolean hasNoCommonSkinUnit() {
        SkinUnit unit = SkinSettingManager.getInstance().getSkinUnit(SkinMetafileBuildInfo.TYPE.COMMON);
        return unit == null;
    }

    /**
     * 是否夜间模式
     */
    public static boolean isNightModeEnabled() {
        return SkinSettingManager.getInstance().isNightMode();
    }

    /**
     * 阅读页，是否需要显示深色内容
     */
    public static boolean isReaderOperateEnabled() {
        return ReaderSkinStore.isDarkSkin();
    }

    /**
     * 阅读皮肤是否为特殊皮肤
     */
    public static boolean isSpecialReadSkin() {
        SkinUnit unit = getReadSkinUnit();
        // Only skin id 15 matches here.
        return unit != null && isSpecialSkinId(unit.getSkinId());
    }

    /**
     * 是否版本过低
     */
    public static boolean isVersionOutdated(SkinUnit skinUnit) {
        // The prefix must equal SkinConstants.versionPrefix exactly; a null prefix on the unit
        // therefore counts as outdated.
        return !SkinConstants.versionPrefix.equals(skinUnit.getVersionPrefix());
    }

    /**
     * 查找首个已安装的公共皮肤单元，找不到则返回默认皮肤
     */
    public static SkinUnit findInstalledUnit(SkinIntent intent) {
        // A null intent, an empty one, or one with no installed common unit all yield the default;
        // the first match in the intent's order wins.
        if (intent == null) {
            return SkinUnit.SKINID_DEFAULT;
        }
        SkinUnit unit;
        SkinMetafileInfo metafileInfo;
        for (SkinUnit each : intent.getSkinUnits()) {
            unit = each;
            metafileInfo = SkinMetafileManager.getInstance()
                    .loadMatchingMetafile(AppContextHolder.getApplication(), each);
            if (metafileInfo != null && metafileInfo.getBuildInfo().isCommon()) {
                return unit;
            }
        }
        return SkinUnit.SKINID_DEFAULT;
    }

    // 是否第一次进入夜间模式
    public static boolean isFirstNightMode() {
        // Reads true until setFirstNightMode writes a value to the skin prefs file.
        return SharedPrefsUtils.getBoolean2("skin",
                "key_skin_first_night", true);
    }

    /**
     * 设置是否第一次进入夜间模式
     *
     * @param enabled 是否首次
     */
    public static void setFirstNightMode(boolean enabled) {
        SharedPrefsUtils.putBoolean("skin",
                "key_skin_first_night", enabled);
    }

    /**
     * 是否在线皮肤
     */
    public static boolean isOnlineSkinId(int skinId) {
        // 0 - 1000为本地皮肤
        return skinId >= 1000;
    }

    /**
     * 是否为特殊皮肤策略
     */
    public static boolean isSpecialSkinId(int skinId) {
        return skinId == 15;
    }
}
