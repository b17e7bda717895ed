/*
 * Switches the reader to skin type 15 and saves the current read-skin id as the day skin. The
 * other branch goes back to the stored day skin.
 */
package com.norveza.common;

import com.norveza.reader.operate.ReaderSkinStore;
import com.norveza.skin.intent.SkinConfigUtil;

/**
 * 阅读器皮肤适配辅助类
 *
 * 在阅读器界面中应用或恢复阅读皮肤配置。
 */
public class ReaderSkinHelper {

    public static void applyReaderSkin(boolean apply) {
        if (apply) {
            int skinId = SkinConfigUtil.getReadSkinUnit().getSkinId();
            ReaderSkinStore.setSkinType(15);
            ReaderSkinStore.setDaySkinType(skinId);
        } else {
            // Restores whichever day skin was stored last, normally the one saved by the previous
            // apply call.
            ReaderSkinStore.setSkinType(ReaderSkinStore.getDaySkinType());
        }
    }
}
