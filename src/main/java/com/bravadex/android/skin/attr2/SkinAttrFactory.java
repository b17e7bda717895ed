/*
 * Builds SkinAttr instances by reflection from a subclass and a resource id, filling in the entry
 * and type names looked up in the app context's resources.
 */
package com.bravadex.android.skin.attr2;

import com.bravadex.android.skin.SkinInstaller;

/**
 * SkinAttr的工厂类
 *
 */
public class SkinAttrFactory {

    /**
     * 根据attr反射创建相对应的SkinAttr
     */
    public static SkinAttr createAttr(Class attrClazz, int attrValueRefId,
                                      int colorfulRefId, int colorfulMode) {
        // The result is null in any of these cases: a zero resource id, a class that is not a
        // SkinAttr, or any exception thrown during instantiation or name lookup.
        SkinAttr mSkinAttr = null;
        if (attrValueRefId == 0) {
            return mSkinAttr;
        }
        try {
            Object object = attrClazz.newInstance();
            if (object instanceof SkinAttr) {
                mSkinAttr = (SkinAttr) object;
                mSkinAttr.setAttrInfo(object.getClass().getSimpleName(),
                                      SkinInstaller.getAppContext().getResources().getResourceEntryName(attrValueRefId),
                                      SkinInstaller.getAppContext().getResources().getResourceTypeName(attrValueRefId),
                                      attrValueRefId);
                // Runs after setAttrInfo; a mode of -1 leaves the attribute untinted.
                mSkinAttr.setColorfulConfig(colorfulRefId, colorfulMode);
            }
        } catch (Exception e) {
        }
        return mSkinAttr;
    }

    /**
     * Passes colorfulMode -1, so no ColorfulConfig is created.
     */
    public static SkinAttr createAttrSimple(Class attrClazz, int attrValueRefId) {
        return createAttr(attrClazz, attrValueRefId, -1, -1);
    }

}
