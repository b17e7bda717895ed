/*
 * Checks whether every unit of a skin intent can be used. "Installed" means that a matching
 * metafile loads. "Available" also accepts online ids and skins that can be installed from the
 * bundled assets. An intent with no units passes both checks.
 */
package com.norveza.skin.intent;

import android.content.Context;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.metafile.SkinMetafileManager;
import com.bravadex.android.skin.data.setting.SkinIntent;

/**
 * 皮肤可用性判断
 */
public class SkinAvailability {

    /**
     * 是否指定的皮肤单元全部已安装
     */
    public static boolean isAllUnitsInstalled(Context context, SkinIntent intent) {
        for (SkinUnit unit : intent.getSkinUnits()) {
            if (SkinMetafileManager.getInstance().loadMatchingMetafile(context, unit) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否指定的皮肤单元全部可用，线上下载或本地内置
     */
    public static boolean isAllUnitsAvailable(Context context, SkinIntent intent) {
        for (SkinUnit unit : intent.getSkinUnits()) {
            // Short-circuit order: an installed unit or an online id (1000 or above) is accepted
            // without touching the assets. Only otherwise is an install from the bundled assets
            // attempted, and that may save the skin through the metafile manager.
            if (SkinMetafileManager.getInstance().loadMatchingMetafile(context, unit) == null
                    && !SkinConfigUtil.isOnlineSkinId(unit.getSkinId())
                    && !SkinResourceManager.getInstance().installSkin(unit)) {
                return false;
            }
        }
        return true;
    }
}
