/*
 * Wraps one ad source's server JSON entry and reads each config-backed field on demand through
 * optX calls with fallback defaults, so a missing key never throws. Next to the JSON it holds
 * runtime values that callers set after construction: slot type, node type, mediation type, load
 * count, exchange rate, SDK name and version, and a priority override. Several getters combine the
 * two, as getPrice scales by the exchange rate, getPriority prefers the override and getAdType
 * falls back to the slot type. Two static id-to-name tables, filled once in the static
 * initializer, turn numeric ids into readable labels.
 */
package com.elravo.sdk.business.config.server;

import android.util.SparseArray;

import com.elravo.sdk.util.StringUtils2;

import org.json.JSONObject;

public class AdnInfo {

    private final static String TYPE_NAME = "AdnInfo";

    /**
     * JSON keys read from the source's config; each getter passes one of them to an optX call with
     * its own default.
     */
    private final static String ADN_ID = "adn_id";
    private final static String CACHE_TIME = "cache_time";
    private final static String PLACEMENT_ID = "placement_id";

    private final static String ADN_APP_KEY = "adn_app_key";
    private final static String STATE = "state";
    private final static String PRIORITY = "priority";
    private final static String ADN_BID_TYPE = "adn_bid_type";
    private final static String ADN_SECRET_KEY = "adn_secret_key";
    private final static String ADN_BID_RESPONSE_TYPE = "adn_bid_response_type";
    private final static String DISCOUNT = "discount";

    private final static String IMPRESSION_LIMIT_HOURLY = "impression_limit_hourly";
    private final static String IMPRESSION_LIMIT_DAILY = "impression_limit_daily";
    private final static String REQUEST_LIMIT_HOURLY = "request_limit_hourly";
    private final static String REQUEST_LIMIT_DAILY = "request_limit_daily";
    private final static String IMPRESSION_PERIOD = "impression_period";

    private final static String APP_NAME = "app_name";
    private final static String PRICE = "price";
    /**
     * Built once by the static block below and only read afterwards; SparseArray.get returns null
     * for an id that is not listed, and the name getters turn that into "none".
     */
    private static SparseArray<String> ADN_NAMES;
    private static SparseArray<String> SLOT_TYPE_NAMES;

    static {
        initAdnNames();
        initSlotTypeNames();
    }

    /**
     * Held by reference, not copied, so later changes to this JSONObject show through every
     * getter.
     */
    private JSONObject config;
    /**
     * Not read from config; stays 0 until setSlotType runs, and 0 has no entry in SLOT_TYPE_NAMES,
     * so getSlotTypeName gives "none" until then.
     */
    private int slotType;
    /**
     * Set by the caller; isBidding treats node types 2 and 4 as bidding.
     */
    private int nodeType;
    private int mediationType;

    private int loadCount;
    /**
     * Starts at 0.0, so getPrice for source id 1 returns 0 until setExchangeRate is called.
     */
    private double exchangeRate;
    private String sdkName;
    private String sdkVersion;

    /**
     * Does no parsing or checking; a null config makes every config-backed getter throw
     * NullPointerException.
     */
    public AdnInfo(JSONObject config) {
        this.config = config;
    }

    public String getPlacementId() {
        return this.config.optString(PLACEMENT_ID, "");
    }

    /**
     * Gives -1 when adn_id is missing or not numeric, and -1 has no name, so getAdnName then
     * returns "none".
     */
    public int getAdnId() {
        return this.config.optInt(ADN_ID, -1);
    }

    public String getAdnName() {
        String name = ADN_NAMES.get(getAdnId());
        // An id with no table entry, e.g. 12, ends here and is reported as "none".
        if (StringUtils2.isEmpty(name)) {
            name = "none";
        }

        return name;
    }

    public String getSlotTypeName() {
        String name = SLOT_TYPE_NAMES.get(getSlotType());
        if (StringUtils2.isEmpty(name)) {
            name = "none";
        }

        return name;
    }

    public String getAdnAppKey() {
        return this.config.optString(ADN_APP_KEY, "");
    }

    public String getAppName() {
        return this.config.optString(APP_NAME, "");
    }

    /**
     * 获取频次控制信息
     */
    public long getImpressionLimitHourly() {
        // Returns -1 when the key is absent; the four limit getters pass the raw count through
        // with no unit conversion.
        return this.config.optLong(IMPRESSION_LIMIT_HOURLY, -1);
    }

    public long getImpressionLimitDaily() {
        return this.config.optLong(IMPRESSION_LIMIT_DAILY, -1);
    }

    public long getRequestLimitHourly() {
        return this.config.optLong(REQUEST_LIMIT_HOURLY, -1);
    }

    public long getRequestLimitDaily() {
        return this.config.optLong(REQUEST_LIMIT_DAILY, -1);
    }

    public long getImpressionPeriod() {
        long impressionPeriod = this.config.optLong(IMPRESSION_PERIOD, -1);

        // Multiplied by 1000, so a config value of 30 returns 30000; a missing key yields -1 *
        // 1000 = -1000, not -1.
        return impressionPeriod * 1000;
    }

    public double getPrice() {
        double price = this.config.optDouble(PRICE, -1);

        // Only source id 1 is scaled: price * rate / 100, e.g. price 200 with rate 7 gives 14.0;
        // every other id returns the raw price, or -1 when it is absent.
        if (getAdnId() == 1) {
            return price * getExchangeRate() / 100;
        } else {
            return price;
        }
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public boolean isEnabled() {
        // A missing state counts as enabled; only an explicit value other than 1 disables the
        // source.
        return this.config.optInt(STATE, 1) == 1;
    }

    /**
     * 外层单位 分钟 内层单位 毫秒
     */
    public long getCacheTime() {
        long cacheTime = this.config.optLong(CACHE_TIME, -1);

        // For example 5 minutes becomes 300000 ms; a missing key yields -60000.
        return cacheTime * 60 * 1000;
    }

    public void setSlotType(int slotType) {
        this.slotType = slotType;
    }

    public int getSlotType() {
        return slotType;
    }

    public int getAdnBidType() {
        // Defaults to 2 when absent; isBidCapable checks this value for 3 and isSecondPriceBid for
        // 4.
        return this.config.optInt(ADN_BID_TYPE, 2);
    }

    public int getNodeType() {
        return nodeType;
    }

    public double getDiscountRate() {
        double discount = this.config.optDouble(DISCOUNT, -1);
        // Stored as a percentage, so 80 returns 0.8; zero, negative or missing values all return
        // 1.0.
        if (discount > 0) {
            return discount / 100;
        } else {
            return 1;
        }
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setMediationType(int mediationType) {
        this.mediationType = mediationType;
    }

    public int getMediationType() {
        return mediationType;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public boolean hasLoadCount() {
        // loadCount starts at 0, so this stays false until setLoadCount stores a positive number.
        return loadCount > 0;
    }

    public boolean isBidding() {
        return getNodeType() == 2 || getNodeType() == 4;
    }

    public boolean isAdnBidResponse() {
        return this.config.optInt(ADN_BID_RESPONSE_TYPE, -1) == 1;
    }

    public boolean isBidCapable() {
        // True for bid type 3, or whenever adn_bid_response_type is 1, whatever the bid type.
        return getAdnBidType() == 3 || isAdnBidResponse();
    }

    public boolean isSecondPriceBid() {
        return getAdnBidType() == 4;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    private static void initAdnNames() {
        // Keys are adn_id values as sent in the config; any id not listed resolves to "none" in
        // getAdnName.
        ADN_NAMES = new SparseArray<String>();

        ADN_NAMES.put(10008, "UCAds");
        ADN_NAMES.put(10007, "Facebook");
        ADN_NAMES.put(10006, "Admob");

        ADN_NAMES.put(10000, "Vungle");
        ADN_NAMES.put(10005, "Tapjoy");
        ADN_NAMES.put(10002, "IronSource");
        ADN_NAMES.put(10003, "Adcolony");
        ADN_NAMES.put(10010, "Unity");
        ADN_NAMES.put(10004, "Applovin");
        ADN_NAMES.put(10001, "Starapp");
        ADN_NAMES.put(2, "Pangolin");
        ADN_NAMES.put(3, "Tencent");
        ADN_NAMES.put(5, "Px");
        ADN_NAMES.put(1, "Huichuan");
        ADN_NAMES.put(4, "Hongshun");
        ADN_NAMES.put(7, "Baidu");
        ADN_NAMES.put(6, "KaiJia");
        ADN_NAMES.put(8, "KuaiShou");
        ADN_NAMES.put(9, "Alimama");
        ADN_NAMES.put(10, "HuaWei");
        ADN_NAMES.put(11, "DianGuan");
    }

    private static void initSlotTypeNames() {
        // There is no entry for 0, so a slot type that was never set reads as "none".
        SLOT_TYPE_NAMES = new SparseArray<String>();

        SLOT_TYPE_NAMES.put(1, "Native");
        SLOT_TYPE_NAMES.put(2, "Banner_300_250");
        SLOT_TYPE_NAMES.put(3, "Banner_320_50");
        SLOT_TYPE_NAMES.put(4, "Banner_320_100");
        SLOT_TYPE_NAMES.put(5, "Interstitial");
        SLOT_TYPE_NAMES.put(7, "Splash");
        SLOT_TYPE_NAMES.put(6, "RewardedVideo");
    }

    /**
     * -1 means no override; any value of 0 or more given to setPriority replaces the config's
     * priority in getPriority.
     */
    private int priority = -1;

    /**
     * How the source is priced: 1 by its SDK, 2 by the server, 3 from the ad body, 4 (the
     * default) the config's price.
     */
    public int getPriceType() {
        return this.config.optInt("price_type", 4);
    }

    public boolean isFixedPrice() {
        return getPriceType() == 4;
    }

    public double getConfigPrice() {
        // Same value as getPrice, including the exchange-rate scaling for source id 1.
        return getPrice();
    }

    public boolean isAdBodyPrice() {
        return this.config.optInt("ad_body_price", 0) == 1;
    }

    public boolean isAssetPrice() {
        return this.config.optInt("asset_price", 0) == 1;
    }

    public String getAppKey() {
        return getAdnAppKey();
    }

    public int getRenderType() {
        return this.config.optInt("render_type", 0);
    }

    /**
     * The source's own ad type, else the slot's.
     */
    public int getAdType() {
        return this.config.optInt("ad_type", getSlotType());
    }

    public int getBidType() {
        return getAdnBidType();
    }

    /**
     * A priority set by the node that runs the source wins over the config's.
     */
    public int getPriority() {
        // For example an override of 3 returns 3; no override with config priority 5 returns 5;
        // with neither set it returns 0.
        return priority >= 0 ? priority : this.config.optInt(PRIORITY, 0);
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * getSlotKey and setSlotKey share the sdkName field, so setting the slot key also changes
     * getSdkName and the reverse.
     */
    public String getSlotKey() {
        return getSdkName();
    }

    public void setSlotKey(String slotKey) {
        setSdkName(slotKey);
    }

    public boolean isStickyTop() {
        return this.config.optInt("sticky_top", 0) == 1;
    }

    public String getExpIds() {
        return this.config.optString("exp_ids", "");
    }

    /**
     * The source answers its bid together with its ad.
     */
    public boolean isPriceAndAd() {
        return isAdnBidResponse();
    }

    public String getExtra() {
        return this.config.optString("extra", "");
    }

    /**
     * The source only assists the bidding (it sets a price, it is not shown first).
     */
    public boolean isAssist() {
        return this.config.optInt("is_assist", 0) == 1;
    }

    public int getAssistPriority() {
        // Returns 0 when assist_priority is absent.
        return this.config.optInt("assist_priority", 0);
    }
}
