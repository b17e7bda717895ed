/*
 * Builds the lists of skin units used to apply and restore skins. It reads the stored current and
 * previous intents through SkinIntentStore and checks units against SkinConfigUtil and the
 * installed resources in SkinResourceManager. buildIntent can put an online base unit ahead of the
 * requested unit, and resolveIntent picks what to use when the stored skin is special. validate
 * drops online units from stored intents, takes versions from installed builds, and writes the
 * file back only when a unit was dropped.
 */
package com.norveza.skin.intent;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.setting.SkinIntent;
import com.bravadex.android.utils.SharedPrefsUtils;

/**
 * 皮肤意图创建工厂，把皮肤包或常规皮肤id封装到意图里，之后便于传递和使用。
 */

public class SkinIntentFactory {

    /**
     * 构建一个皮肤意图
     */
    public static SkinIntent buildIntent(SkinUnit skinUnit) {
        SkinIntent skinIntent = new SkinIntent();
        // An online skin id is used on its own, with no base unit in front of it.
        if (SkinConfigUtil.isOnlineSkinId(skinUnit.getSkinId())) {
            return singleUnitIntent(skinUnit);
        }

        SkinUnit previousUnit = SkinConfigUtil.getCommonSkinUnit();
        if (SkinConfigUtil.isNightModeEnabled()) { // 如果是夜间模式，应该拿上一个非夜间模式
            previousUnit = SkinConfigUtil.findInstalledUnit(getPreviousValidIntent());
        }

        // Only an online base unit is kept, so the result is either the base unit followed by
        // skinUnit or skinUnit alone.
        if (SkinConfigUtil.isOnlineSkinId(previousUnit.getSkinId())) {
            skinIntent.append(previousUnit);
        }
        skinIntent.append(skinUnit);
        return skinIntent;
    }


    public static SkinIntent singleUnitIntent(SkinUnit skinUnit) {
        SkinIntent skinIntent = new SkinIntent();
        skinIntent.append(skinUnit);
        return skinIntent;
    }

    public static SkinIntent resolveIntent() {
        SkinUnit skinUnit = SkinConfigUtil.getReadSkinUnit();
        // When the stored id is special, the previous intent is reused, unless its installed unit
        // is also special, in which case an empty intent comes back instead of another special
        // skin.
        if (SkinConfigUtil.isSpecialSkinId(skinUnit.getSkinId())) {
            SkinIntent previousIntent = getPreviousValidIntent();
            SkinUnit previousUnit = SkinConfigUtil.findInstalledUnit(previousIntent);
            if (SkinConfigUtil.isSpecialSkinId(previousUnit.getSkinId())) {
                return emptyIntent();
            } else {
                return previousIntent;
            }
        }
        // 使用默认皮肤
        return getDefaultSkinIntent();
    }

    public static SkinIntent getDefaultSkinIntent() {
        SkinIntent skinIntent = new SkinIntent();
        // If no resource is found for id 15, the intent comes back empty.
        SkinResourceManager.SkinResourceInfo skinResourceInfo = SkinResourceManager.getInstance().getResource(15);
        if (skinResourceInfo != null) {
            skinIntent.append(new SkinUnit(skinResourceInfo.skinId, skinResourceInfo.buildInfo.getVersion()));
        }
        return skinIntent;
    }

    public static SkinIntent emptyIntent() {
        return new SkinIntent();
    }

    /**
     * 获取安装包中预置的皮肤，用来初始化设置的皮肤id
     */
    public static SkinIntent getPackageSkinIntent() {
        SkinIntent skinIntent = new SkinIntent();
        // -1 is used when the preference is missing, and the resource lookup then decides whether
        // the intent stays empty.
        int skinId = SharedPrefsUtils.getInt2("skin", "key_skin_package_index", -1);
        SkinResourceManager.SkinResourceInfo skin = SkinResourceManager.getInstance().getResource(skinId);
        if (skin != null && skin.buildInfo != null) {
            skinIntent.append(new SkinUnit(skin.skinId, skin.buildInfo.getVersion()));
        }
        return skinIntent;
    }

    /**
     * 获取当前使用的皮肤意图
     */
    public static SkinIntent getCurrentValidIntent() {
        // true makes validate write any dropped units back to the current-intent file rather than
        // the previous one.
        return validate(SkinIntentStore.loadCurrentIntent(), true);
    }

    /**
     * 获取上一次使用的皮肤意图
     */
    public static SkinIntent getPreviousValidIntent() {
        return validate(SkinIntentStore.loadPreviousIntent(), false);
    }

    /**
     * 过滤在线皮肤，如果有过滤掉的皮肤，重新保存意图
     */
    private static SkinIntent validate(SkinIntent intent, boolean current) {
        SkinIntent finalIntent = new SkinIntent();
        boolean modify = false;
        for (SkinUnit skinUnit : intent.getSkinUnits()) {
            // Online units are left out and mark the intent as changed, so the stored file gets
            // rewritten.
            if (SkinConfigUtil.isOnlineSkinId(skinUnit.getSkinId())) {
                modify = true;
                continue;
            }

            SkinResourceManager.SkinResourceInfo skinResourceInfo = SkinResourceManager.getInstance()
                    .getResource(skinUnit.getSkinId());

            // Installed units take the installed build's version; for example, a stored 1.2
            // becomes 1.3 when 1.3 is installed, but this version change alone does not cause a
            // save.
            if (skinResourceInfo != null) { // 校验跟本地安装的保持一致
                finalIntent.append(new SkinUnit(skinUnit.getSkinId(),
                        skinResourceInfo.buildInfo.getVersion()));
            } else { // 不存在
                finalIntent.append(skinUnit);
            }
        }

        if (modify) { // 仅当有删除的时候进行保存。
            if (current) {
                SkinIntentStore.saveCurrentIntent(finalIntent);
            } else {
                SkinIntentStore.savePreviousIntent(finalIntent);
            }
        }
        return finalIntent;
    }

}
