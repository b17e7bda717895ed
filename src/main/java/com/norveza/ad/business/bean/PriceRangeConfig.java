/*
 * Holds one price-range rule for an ad source and third-party code: an exposure limit, request
 * limits, a price coefficient, a cache lifetime in seconds and a bidding count.
 * parsePriceRangeConfigList builds a list from a JSON array. toJsonArrayString writes the same
 * seven keys back, so AdInfoResult can keep the list as text and restore it.
 */
package com.norveza.ad.business.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告低价竞价策略
 */
public class PriceRangeConfig {

    private int adSource;
    private String thirdAdCode;
    private int exposureLimit;
    private int maxRequestTimes;// 第三方接口最大定向请求次数

    private float codePriceRate = 1f;// 参与低价竞争的系数
    private long cacheExpire = 1800L;// 广告的有效期,默认半个小时，单位s
    private int biddingTimes = -1;// 定向请求次数

    public int getMaxRequestTimes() {
        return maxRequestTimes;
    }

    public void setMaxRequestTimes(int maxRequestTimes) {
        this.maxRequestTimes = maxRequestTimes;
    }

    public void setBiddingTimes(int biddingTimes) {
        this.biddingTimes = biddingTimes;
    }

    public int getBiddingTimes() {
        return biddingTimes;
    }

    public void setCodePriceRate(float codePriceRate) {
        this.codePriceRate = codePriceRate;
    }

    public float getCodePriceRate() {
        return codePriceRate;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public String getThirdAdCode() {
        return thirdAdCode;
    }

    public void setThirdAdCode(String thirdAdCode) {
        this.thirdAdCode = thirdAdCode;
    }

    public int getExposureLimit() {
        return exposureLimit;
    }

    public void setExposureLimit(int exposureLimit) {
        this.exposureLimit = exposureLimit;
    }

    public void setCacheExpire(long cacheExpire) {
        this.cacheExpire = cacheExpire;
    }

    public long getCacheExpire() {
        return cacheExpire;
    }

    @Override
    public String toString() {
        return "PriceRangeConfig{" +
                "adSource=" + adSource +
                ", thirdAdCode='" + thirdAdCode + '\'' +
                ", exposureLimit=" + exposureLimit +
                '}';
    }

    static List<PriceRangeConfig> parsePriceRangeConfigList(JSONArray jsonArray) {
        // Returns null, not an empty list, for a null or empty array; elements that are not JSON
        // objects are skipped.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<PriceRangeConfig> adStrategies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                PriceRangeConfig priceRangeConfig = new PriceRangeConfig();
                priceRangeConfig.setAdSource(jsonObject.optInt("adSource"));
                priceRangeConfig.setThirdAdCode(jsonObject.optString("thirdAdCode"));
                priceRangeConfig.setExposureLimit(jsonObject.optInt("exposureLimit"));
                priceRangeConfig.setMaxRequestTimes(jsonObject.optInt("maxRequestTimes"));
                // The three fields with non-zero initial values are set only when their key
                // exists, so a missing codePriceRate stays 1, cacheExpire 1800 and biddingTimes
                // -1. Missing adSource, exposureLimit and maxRequestTimes become 0, and a missing
                // thirdAdCode becomes an empty string.
                if (jsonObject.has("codePriceRate")) {
                    priceRangeConfig.setCodePriceRate((float) jsonObject.optDouble("codePriceRate"));
                }
                if (jsonObject.has("cacheExpire")) {
                    priceRangeConfig.setCacheExpire(jsonObject.optLong("cacheExpire"));
                }
                if (jsonObject.has("biddingTimes")) {
                    priceRangeConfig.setBiddingTimes(jsonObject.optInt("biddingTimes"));
                }
                adStrategies.add(priceRangeConfig);
            }
        }
        return adStrategies;
    }

    static String toJsonArrayString(List<PriceRangeConfig> rangeConfigList) {
        // An empty string, not "[]", stands for a null or empty list, and
        // AdInfoResult.parsePriceRangeConfigList turns it back into null.
        if (rangeConfigList == null || rangeConfigList.isEmpty()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (PriceRangeConfig priceRangeConfig : rangeConfigList) {
            // The try sits inside the loop so a JSONException on one entry drops only that entry.
            // put throws for non-finite numbers such as a NaN codePriceRate.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adSource", priceRangeConfig.getAdSource());
                jsonObject.put("thirdAdCode", priceRangeConfig.getThirdAdCode());
                jsonObject.put("exposureLimit", priceRangeConfig.getExposureLimit());
                jsonObject.put("codePriceRate", priceRangeConfig.getCodePriceRate());
                jsonObject.put("cacheExpire", priceRangeConfig.getCacheExpire());
                jsonObject.put("biddingTimes", priceRangeConfig.getBiddingTimes());
                jsonObject.put("maxRequestTimes", priceRangeConfig.getMaxRequestTimes());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }
}
