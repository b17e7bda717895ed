package com.norveza.skin.manager;

import com.norveza.skin.intent.SkinConfigUtil;

/**
 * 换肤相关判断
 */
public class SkinUtils {

    /**
     * 标题栏是否跟随皮肤：设置了公共皮肤时，标题栏用皮肤的标题栏背景。
     */
    public static boolean isSkinTitleBarEnabled() {
        return !SkinConfigUtil.isCommonSkinUnset();
    }
}
