/*
 * Reports whether an AdInfo uses any of three special templates; null counts as not special, and
 * the checks stop at the first true.
 */
package com.elravo.adn.alimama.sdk;

import com.alimm.xadsdk.business.common.model.AdInfo;

public class AdTemplateUtils
{
    /**
     * 判断是否为特殊模板（沉浸式、TopView、交易互动模板）。
     */
    public static boolean isSpecialTemplate(AdInfo adInfo) {
        if (adInfo == null) {
            return false;
        }
        return adInfo.isImmersiveTemplate() || adInfo.isTopViewTemplate()
                || adInfo.isTradeInteractionTemplate();
    }
}
