/*
 * Groups an ad's priority list and price-range list. It builds both from the "adStrategy" object
 * of a JSON response and supplies the priority list that AdInfoResult uses. parseAdStrategy passes
 * "priorityConfig" to PriorityConfig.parseAdStrategyPriorityList and "priceRangeConfig" to
 * PriceRangeConfig.parsePriceRangeConfigList.
 */
package com.norveza.ad.business.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 广告策略
public class AdStrategy {
    private List<PriorityConfig> priorityConfigList;
    private List<PriceRangeConfig> priceRangeConfigList;

    public void setPriceRangeConfigList(List<PriceRangeConfig> priceRangeConfigList) {
        this.priceRangeConfigList = priceRangeConfigList;
    }

    public List<PriceRangeConfig> getPriceRangeConfigList() {
        return priceRangeConfigList;
    }

    public List<PriorityConfig> getPriorityConfigList() {
        return priorityConfigList;
    }

    public void setPriorityConfigList(
            List<PriorityConfig> priorityConfigList) {
        this.priorityConfigList = priorityConfigList;
    }

    @Override
    public String toString() {
        return "AdStrategy{" +
                "priorityConfigList=" + priorityConfigList +
                '}';
    }

    public static List<PriorityConfig> buildPriorityConfigList(int adSource, String thirdAdCode, AdStrategy adStrategy) {
        // Each call with a null strategy builds a fresh one-element list. Only adSource and
        // thirdAdCode, stored as hThirdAdCode, are set, and lThirdAdCode stays null.
        if (adStrategy == null) {
            // 无策略时，广告来源1和6不创建PriorityConfig
            if (adSource == 1 || adSource == 6) {
                return null;
            }
            List<PriorityConfig> priorityConfigList = new ArrayList<>();
            PriorityConfig priorityConfig = new PriorityConfig();
            priorityConfig.setAdSource(adSource);
            priorityConfig.setHThirdAdCode(thirdAdCode);
            priorityConfigList.add(priorityConfig);
            return priorityConfigList;
        }

        return adStrategy.getPriorityConfigList();
    }

    /**
     * jsonObject must not be null. Returns null when it has no "adStrategy" object; otherwise
     * either list may still be null, since both parsers return null for a missing or empty array.
     */
    public static AdStrategy parseAdStrategy(JSONObject jsonObject) {
        AdStrategy adStrategy = null;
        JSONObject adStrategyObj = jsonObject.optJSONObject("adStrategy");
        if (adStrategyObj != null) {
            adStrategy = new AdStrategy();

            adStrategy.setPriorityConfigList(
                    PriorityConfig.parseAdStrategyPriorityList(adStrategyObj.optJSONArray("priorityConfig")));
            adStrategy.setPriceRangeConfigList(PriceRangeConfig.parsePriceRangeConfigList(adStrategyObj.optJSONArray("priceRangeConfig")));

        }
        return adStrategy;
    }

}
