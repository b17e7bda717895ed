/*
 * Describes one ad-source entry in a priority list: a priority, a draw type, a high and a low
 * third-party code, a backup flag, an exposure limit, a price, a cache lifetime in seconds and a
 * maximum number of targeted requests. Two parsers build lists from JSON arrays and differ in key
 * spelling. parseAdStrategyPriorityList reads "hthirdAdCode" and "lthirdAdCode" from the
 * adStrategy response. parsePriorityConfigList reads "hThirdAdCode" and "lThirdAdCode", the keys
 * toJsonArrayString writes, so text from AdInfoResult.toPriorityConfigJson comes back through
 * AdInfoResult.parsePriorityConfigList.
 */
package com.norveza.ad.business.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 广告优先级设置
public class PriorityConfig {
    private int adSource;
    private int priority;
    // 第三方sdk 展示尺寸
    private int drawType;
    // 曝光汇率高
    private String hThirdAdCode;
    // 曝光汇率低（备用源）
    private String lThirdAdCode;
    private boolean isBackUp;
    // 最大曝光次数
    private int exposureLimit;
    // 广告价格
    private float adCodePrice;

    // 广告有效期，默认0.5h，单位s
    private long cacheExpire = 1800L;

    /**
     * Stays 0 unless a parser finds the maxRequestTimes key.
     */
    private int maxRequestTimes;// 第三方接口最大定向请求次数

    public void setCacheExpire(long cacheExpire) {
        this.cacheExpire = cacheExpire;
    }

    public long getCacheExpire() {
        return cacheExpire;
    }

    public int getMaxRequestTimes() {
        return maxRequestTimes;
    }

    public void setMaxRequestTimes(int maxRequestTimes) {
        this.maxRequestTimes = maxRequestTimes;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExposureLimit(int exposureLimit) {
        this.exposureLimit = exposureLimit;
    }

    public int getExposureLimit() {
        return exposureLimit;
    }

    public void setAdCodePrice(float adCodePrice) {
        this.adCodePrice = adCodePrice;
    }

    public float getAdCodePrice() {
        return adCodePrice;
    }

    public String getHThirdAdCode() {
        return hThirdAdCode;
    }

    public void setHThirdAdCode(String hThirdAdCode) {
        this.hThirdAdCode = hThirdAdCode;
    }

    public String getLThirdAdCode() {
        return lThirdAdCode;
    }

    public void setLThirdAdCode(String lThirdAdCode) {
        this.lThirdAdCode = lThirdAdCode;
    }

    public boolean isBackUp() {
        return isBackUp;
    }

    public void setBackUp(boolean backUp) {
        isBackUp = backUp;
    }

    public int getDrawType() {
        return drawType;
    }

    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    @Override
    public String toString() {
        return "PriorityConfig{" +
                "adSource=" + adSource +
                ", priority=" + priority +
                ", drawType=" + drawType +
                ", hThirdAdCode='" + hThirdAdCode + '\'' +
                ", lThirdAdCode='" + lThirdAdCode + '\'' +
                ", isBackUp=" + isBackUp +
                ", exposureLimit=" + exposureLimit +
                ", adCodePrice=" + adCodePrice +
                '}';
    }

    /**
     * Reads back what toJsonArrayString writes. It returns null for a null or empty array and
     * skips elements that are not objects. Missing int keys become 0, missing codes become empty
     * strings and a missing isBackUp becomes false.
     */
    static List<PriorityConfig> parsePriorityConfigList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<PriorityConfig> adStrategies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                PriorityConfig priorityConfig = new PriorityConfig();
                priorityConfig.setAdSource(jsonObject.optInt("adSource"));
                priorityConfig.setPriority(jsonObject.optInt("priority"));
                priorityConfig.setDrawType(jsonObject.optInt("drawType"));
                priorityConfig.setHThirdAdCode(jsonObject.optString("hThirdAdCode"));
                priorityConfig.setLThirdAdCode(jsonObject.optString("lThirdAdCode"));
                priorityConfig.setBackUp(jsonObject.optBoolean("isBackUp"));
                priorityConfig.setAdCodePrice((float) jsonObject.optDouble("adCodePrice"));
                priorityConfig.setExposureLimit(jsonObject.optInt("exposureLimit"));
                // cacheExpire and maxRequestTimes are overwritten only when present, so absent
                // keys keep 1800 seconds and 0.
                if (jsonObject.has("cacheExpire")) {
                    priorityConfig.setCacheExpire(jsonObject.optLong("cacheExpire"));
                }
                if (jsonObject.has("maxRequestTimes")) {
                    priorityConfig.setMaxRequestTimes(jsonObject.optInt("maxRequestTimes"));
                }
                adStrategies.add(priorityConfig);
            }
        }
        return adStrategies;
    }

    /**
     * Parses the priorityConfig array of the adStrategy response with the same null and skip rules
     * as parsePriorityConfigList, but with the lowercase code keys.
     */
    static List<PriorityConfig> parseAdStrategyPriorityList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) {
            return null;
        }
        List<PriorityConfig> adStrategies = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                PriorityConfig priorityConfig = new PriorityConfig();
                priorityConfig.setAdSource(jsonObject.optInt("adSource"));
                priorityConfig.setPriority(jsonObject.optInt("priority"));
                priorityConfig.setDrawType(jsonObject.optInt("drawType"));
                priorityConfig.setHThirdAdCode(jsonObject.optString("hthirdAdCode"));
                priorityConfig.setLThirdAdCode(jsonObject.optString("lthirdAdCode"));
                priorityConfig.setBackUp(jsonObject.optBoolean("isBackUp"));
                // The explicit 0 fallback gives a price of 0 when adCodePrice is missing or not a
                // number.
                priorityConfig.setAdCodePrice((float) jsonObject.optDouble("adCodePrice", 0));
                priorityConfig.setExposureLimit(jsonObject.optInt("exposureLimit"));
                if (jsonObject.has("cacheExpire")) {
                    priorityConfig.setCacheExpire(jsonObject.optLong("cacheExpire"));
                }
                if (jsonObject.has("maxRequestTimes")) {
                    priorityConfig.setMaxRequestTimes(jsonObject.optInt("maxRequestTimes"));
                }
                adStrategies.add(priorityConfig);
            }
        }
        return adStrategies;
    }

    static String toJsonArrayString(List<PriorityConfig> priorityConfigList) {
        // A null or empty list becomes an empty string, which AdInfoResult.parsePriorityConfigList
        // maps back to null.
        if (priorityConfigList == null || priorityConfigList.isEmpty()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (PriorityConfig priorityConfig : priorityConfigList) {
            // A JSONException, such as put rejecting a NaN or infinite adCodePrice, drops only
            // that entry. Putting a null code removes the key, so a null lThirdAdCode from
            // buildPriorityConfigList is omitted and later read back as an empty string.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("adSource", priorityConfig.getAdSource());
                jsonObject.put("priority", priorityConfig.getPriority());
                jsonObject.put("drawType", priorityConfig.getDrawType());
                jsonObject.put("hThirdAdCode", priorityConfig.getHThirdAdCode());
                jsonObject.put("lThirdAdCode", priorityConfig.getLThirdAdCode());
                jsonObject.put("isBackUp", priorityConfig.isBackUp());
                jsonObject.put("adCodePrice", priorityConfig.getAdCodePrice());
                jsonObject.put("exposureLimit", priorityConfig.getExposureLimit());
                jsonObject.put("cacheExpire", priorityConfig.getCacheExpire());
                jsonObject.put("maxRequestTimes", priorityConfig.getMaxRequestTimes());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }
}
