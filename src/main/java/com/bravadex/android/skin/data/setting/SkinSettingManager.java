/*
 * Keeps the currently applied skin intent together with the metafiles and runtime apks loaded for
 * its units, and a SkinResources built over them. loadSkin resolves every unit through
 * SkinMetafileManager and SkinRuntimeApk before replacing any state, so the two lists always have
 * matching indexes. The type lookups scan those lists from the end, letting later units override
 * earlier ones.
 */
package com.bravadex.android.skin.data.setting;

import android.content.Context;
import android.content.res.Resources;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileBuildInfo.TYPE;
import com.bravadex.android.skin.data.metafile.SkinMetafileInfo;
import com.bravadex.android.skin.data.metafile.SkinMetafileManager;
import com.bravadex.android.skin.data.resources.SkinResources;
import com.bravadex.android.skin.data.runtime.SkinRuntimeApk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤设置管理。
 * 负责：
 * 1. 存储和设置皮肤意图。
 * 2. 加载皮肤。
 * 3. 获取皮肤的apk、数据等。
 */
public class SkinSettingManager implements Serializable {

    private static SkinSettingManager instance;

    // 当前意图信息。
    private SkinIntent mSkinIntent = new SkinIntent();

    // 当前生效的皮肤元数据文件。
    private List<SkinMetafileInfo> mSkinMetafiles = new ArrayList<>();

    // 当前生效的皮肤资源描述。
    private List<SkinRuntimeApk> mSkinRuntimeApks = new ArrayList<>();

    // 皮肤资源。
    private SkinResources skinResources;

    // 是否启用夜间模式
    private boolean isNightModeEnabled = true;

    public static synchronized SkinSettingManager getInstance() {
        if (instance == null) {
            instance = new SkinSettingManager();
        }
        return instance;
    }

    private SkinSettingManager() {
    }

    public boolean isNightModeEnabled() {
        return isNightModeEnabled;
    }

    public void setNightModeEnabled(boolean enabled) {
        isNightModeEnabled = enabled;
    }

    /**
     * 加载皮肤
     *
     * @param mContext 上下文
     * @param intent 待加载的皮肤意图
     * @return true：加载成功；false：加载失败
     */
    public boolean loadSkin(Context mContext, SkinIntent intent) {
        List<SkinMetafileInfo> metafileInfos = new ArrayList<>();
        List<SkinRuntimeApk> runtimeApks = new ArrayList<>();
        // All-or-nothing: if any unit has no matching metafile or its apk fails to load, the
        // method returns false before touching the current intent, lists or resources.
        for (SkinUnit unit : intent.mSkinUnits) {
            // 查找匹配的本地化皮肤元数据文件。
            SkinMetafileInfo metafileInfo = SkinMetafileManager.getInstance().loadMatchingMetafile(mContext, unit);
            // 加载皮肤apk
            SkinRuntimeApk runtimeApk;
            if (metafileInfo == null || (runtimeApk = SkinRuntimeApk.create(metafileInfo)) == null) {
                return false;
            }
            // 记录各个皮肤，靠后的皮肤优先生效
            metafileInfos.add(metafileInfo);
            runtimeApks.add(runtimeApk);
        }
        // 设置当前SkinIntent
        mSkinIntent = intent;
        mSkinMetafiles = metafileInfos;
        mSkinRuntimeApks = runtimeApks;
        Resources originRes = mContext.getResources();
        // If the context already returns SkinResources from an earlier load, its wrapped original
        // is used so skins do not stack on a previous skin.
        if(originRes instanceof SkinResources) {
            originRes = ((SkinResources) originRes).getWrappedResources();
        }
        skinResources = new SkinResources(originRes, mSkinRuntimeApks);
        return true;
    }

    /**
     * 查询当前是否处于夜间模式。
     *
     * @return true：夜间模式；false：非夜间模式
     */
    public boolean isNightMode() {
        // Night mode needs the switch on and exactly one loaded skin; combining skin 15 with any
        // other unit does not count.
        if (!isNightModeEnabled) return false;
        // 15为夜间模式皮肤的Id
        return mSkinMetafiles.size() == 1 && mSkinMetafiles.get(0).getSkinUnit().getSkinId() == 15;
    }

    public SkinIntent getSkinIntent() {
        return mSkinIntent;
    }

    /**
     * Units are compared pairwise in order, so the same units in a different order count as a
     * different intent, since order decides precedence.
     */
    public boolean isSameIntent(SkinIntent intent) {
        if (mSkinIntent.mSkinUnits.size() != intent.mSkinUnits.size()) {
            return false;
        }
        for (int i = 0; i < mSkinIntent.mSkinUnits.size(); i++) {
            if (!mSkinIntent.mSkinUnits.get(i).isSameUnit(intent.mSkinUnits.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取生效的皮肤unit，优先使用靠后的皮肤。
     *
     * @return 皮肤unit，没有匹配时返回null
     */
    public SkinUnit getSkinUnit(TYPE type) {
        // Walking backwards gives later units priority. E.g. with units A of type "111" and B of
        // type "010", READ yields B while COMMON and BOOKSHELF yield A; when no unit has the type,
        // null is returned.
        for (int i = mSkinMetafiles.size() - 1; i >= 0; i--) {
            SkinMetafileInfo metafile = mSkinMetafiles.get(i);
            if (type == TYPE.COMMON && metafile.getBuildInfo().isCommon()) {
                return metafile.getSkinUnit();
            } else if (type == TYPE.READ && metafile.getBuildInfo().isRead()) {
                return metafile.getSkinUnit();
            } else if (type == TYPE.BOOKSHELF && metafile.getBuildInfo().isBookshelf()) {
                return metafile.getSkinUnit();
            }
        }
        return null;
    }

    /**
     * 获取生效的皮肤描述，优先使用靠后的皮肤。
     *
     * @return 皮肤描述，没有匹配时返回null
     */
    public SkinMetafileInfo getSkinMetafileInfo(TYPE type) {
        // Same backward priority rule as getSkinUnit, returning the whole metafile.
        for (int i = mSkinMetafiles.size() - 1; i >= 0; i--) {
            SkinMetafileInfo metafile = mSkinMetafiles.get(i);
            if (type == TYPE.COMMON && metafile.getBuildInfo().isCommon()) {
                return metafile;
            } else if (type == TYPE.READ && metafile.getBuildInfo().isRead()) {
                return metafile;
            } else if (type == TYPE.BOOKSHELF && metafile.getBuildInfo().isBookshelf()) {
                return metafile;
            }
        }
        return null;
    }

    /**
     * 获取生效的皮肤apk，优先使用靠后的皮肤。
     *
     * @return 皮肤apk，没有匹配时返回null
     */
    public SkinRuntimeApk getSkinRuntimeApk(TYPE type) {
        for (int i = mSkinMetafiles.size() - 1; i >= 0; i--) {
            SkinMetafileInfo metafile = mSkinMetafiles.get(i);
            if (type == TYPE.COMMON && metafile.getBuildInfo().isCommon()) {
                // Index i is valid here because loadSkin fills both lists in the same iteration.
                return mSkinRuntimeApks.get(i);
            } else if (type == TYPE.READ && metafile.getBuildInfo().isRead()) {
                return mSkinRuntimeApks.get(i);
            } else if (type == TYPE.BOOKSHELF && metafile.getBuildInfo().isBookshelf()) {
                return mSkinRuntimeApks.get(i);
            }
        }
        return null;
    }

    public List<SkinRuntimeApk> getSkinRuntimeApks() {
        // Returns the live list, which is replaced rather than modified on the next successful
        // loadSkin.
        return mSkinRuntimeApks;
    }

    /**
     * Null until the first successful loadSkin.
     */
    public Resources getSkinResources() {
        return skinResources;
    }
}
