/*
 * Holds one ad delivery record: its ids, a start/end window in epoch seconds, source, plan and
 * mode codes, a third-party code, a tracking string, an optional AdStrategy and a nested ExtInfo
 * with display, jump, prize and frequency settings. Callers fill it through the setters and
 * through the ExtInfo instance returned by getExtInfo. Most outer getters then read through to
 * that ExtInfo with fixed fallbacks. Strategy lists leave as JSON array text via
 * toPriceRangeConfigJson and toPriorityConfigJson and come back through the static parse methods,
 * which delegate to PriceRangeConfig and PriorityConfig. getPriorityConfigList defers to
 * AdStrategy.buildPriorityConfigList, which can synthesize a single entry when no strategy is
 * attached.
 */
package com.norveza.ad.business.bean;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AdInfoResult {

    private static final String TAG = AdInfoResult.class.getSimpleName();

    // 是否需要删除，默认否
    private boolean isNeedDelete;

    // AD resourceId
    private long resourceId;
    // AD deliveryId
    private long deliveryId;
    // 开始时间
    private long startTime;
    // 结束时间
    private long endTime;

    // 广告来源
    private long adSource;
    // 物料类型 0普通，1儿童模式
    private int materialType;
    // 投放类型 默认0 标准，1 优选
    private int adPlanType;
    // 第三方广告id
    private String thirdAdCode;
    // 拉取插屏广告样式 1：横版,2：竖版
    private int drawType;
    // 行为埋点共用信息
    private String dataTracks;
    // 广告模式 1：无持续浏览模式 2：持续浏览模式，返回不填充广告 3：持续浏览模式，返回空广告样式
    private int adMode;
    // 广告策略对象
    private AdStrategy adStrategy;

    // 具体的广告召回内容
    private ExtInfo extInfo = new ExtInfo();

    public void setNeedDelete(boolean needDelete) {
        isNeedDelete = needDelete;
    }

    public boolean isNeedDelete() {
        return isNeedDelete;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getAdSource() {
        return adSource;
    }

    public void setAdSource(long adSource) {
        this.adSource = adSource;
    }

    /**
     * Returns the very instance this object holds, not a copy, so setters called on the result
     * change what the delegating getters below report; this is the only way the shown code
     * populates ExtInfo.
     */
    public ExtInfo getExtInfo() {
        return extInfo;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    /**
     * adPlanType is read back only through isAdPlanType5 and toString.
     */
    public void setAdPlanType(int adPlanType) {
        this.adPlanType = adPlanType;
    }

    /**
     * Can return null even when extInfo exists, because ExtInfo.imgUrl has no initial value,
     * unlike bgUrl, jumpParam, title and prizeDesc, which start as empty strings.
     */
    public String getImgUrl() {
        return extInfo != null ? extInfo.getImgUrl() : null;
    }

    public int getAdMode() {
        return adMode;
    }

    public void setAdMode(int adMode) {
        this.adMode = adMode;
    }

    /**
     * True only when adSource is exactly 1; the same value makes
     * AdStrategy.buildPriorityConfigList return null when no strategy is attached.
     */
    public boolean isDirectAd() {
        return adSource == 1;
    }

    /**
     * 是否为微短聚合广告
     */
    public boolean isHcMixAd() {
        return adSource == 20;
    }

    /**
     * 判断是否在广告时间范围内，以秒时间戳为单位
     */
    public boolean isAdTimeValid() {
        // Milliseconds are truncated to whole seconds to match startTime and endTime. Both bounds
        // are exclusive: with startTime 100 and endTime 200, a current second of 100 or 200 gives
        // false and 150 gives true. If neither bound was set, both stay 0 and the check is always
        // false.
        long currentTime = System.currentTimeMillis() / 1000;
        return startTime < currentTime && currentTime < endTime;
    }

    public int getJumpType() {
        // The -1 fallback equals ExtInfo's own initial jumpType, so callers see the same value
        // whether ExtInfo is absent or its jump type was never set.
        return extInfo == null ? -1 : extInfo.getJumpType();
    }

    /**
     * Yields null when extInfo is absent but an empty string when ExtInfo exists and jumpParam was
     * never set, so callers must handle both.
     */
    public String getJumpParam() {
        return extInfo == null ? null : extInfo.getJumpParam();
    }

    public boolean isShowAtBeginning() {
        // Only an ExtInfo showAtBeginning value of exactly 1 makes this true.
        return extInfo != null && extInfo.isShowAtBeginning();
    }

    public boolean isShowAtEnd() {
        // Delegates to ExtInfo.isShowAtEnd2, which is true only when showAtEnd equals 1.
        return extInfo != null && extInfo.isShowAtEnd2();
    }

    /**
     * This getter and the int and long getters below all fall back to 0 when extInfo is null, the
     * same value the matching ExtInfo fields hold before their setters are called.
     */
    public int getShowInterval() {
        return extInfo == null ? 0 : extInfo.getShowInterval();
    }

    public int getShowRule() {
        return extInfo == null ? 0 : extInfo.getShowRule();
    }

    public int getShowAtBeginningNo() {
        return extInfo == null ? 0 : extInfo.getShowAtBeginningNo();
    }

    public int getShowAtBeginningLong() {
        return extInfo == null ? 0 : extInfo.getShowAtBeginningLong();
    }

    public boolean isAdNewUser(){
        return extInfo == null ? false : extInfo.isAdNewUser();
    }

    /**
     * The empty-string fallback matches ExtInfo's initial prizeDesc, unlike getJumpParam, which
     * falls back to null.
     */
    public String getPrizeDesc() {
        return extInfo == null ? "" : extInfo.getPrizeDesc();
    }

    public long getPrizeId() {
        return extInfo == null ? 0 : extInfo.getPrizeId();
    }

    public int getRefreshInterval() {
        return extInfo == null ? 0 : extInfo.getRefreshInterval();
    }

    public int getWordLinkInterval() {
        return extInfo == null ? 0 : extInfo.getWordLinkInterval();
    }

    public String getThirdAdCode() {
        return thirdAdCode;
    }

    public void setThirdAdCode(String thirdAdCode) {
        this.thirdAdCode = thirdAdCode;
    }

    public String getDataTracks() {
        return dataTracks;
    }

    public void setDataTracks(String dataTracks) {
        this.dataTracks = dataTracks;
    }

    public AdStrategy getAdStrategy() {
        return adStrategy;
    }

    /**
     * Returns null when no strategy is attached, an empty string when the strategy's price-range
     * list is null or empty, and otherwise JSON array text that parsePriceRangeConfigList reads
     * back with the same keys.
     */
    public String toPriceRangeConfigJson() {
        return adStrategy == null ? null
                : PriceRangeConfig.toJsonArrayString(adStrategy.getPriceRangeConfigList());
    }

    /**
     * Same three outcomes as toPriceRangeConfigJson. The text uses the hThirdAdCode and
     * lThirdAdCode keys, which parsePriorityConfigList below reads, not the lowercase keys of the
     * adStrategy response object.
     */
    public String toPriorityConfigJson() {
        return adStrategy == null ? null
                : PriorityConfig.toJsonArrayString(adStrategy.getPriorityConfigList());
    }

    /**
     * Returns null for null or empty text, for malformed JSON and for an empty array; array
     * elements that are not objects are skipped, so a non-empty array of non-objects yields an
     * empty list.
     */
    public static List<PriorityConfig> parsePriorityConfigList(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // new JSONArray throws JSONException when the text is not a JSON array; the trace is
            // printed and null returned, so callers get the same result as for empty input.
            return PriorityConfig.parsePriorityConfigList(new JSONArray(content));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counterpart of toPriceRangeConfigJson with the same null rules as parsePriorityConfigList:
     * empty text, bad JSON or an empty array give null.
     */
    public static List<PriceRangeConfig> parsePriceRangeConfigList(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return PriceRangeConfig.parsePriceRangeConfigList(new JSONArray(content));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setAdStrategy(AdStrategy adStrategy) {
        this.adStrategy = adStrategy;
    }

    @Override
    public String toString() {
        return "AdInfoResult{" +
                "isNeedDelete=" + isNeedDelete +
                ", resourceId=" + resourceId +
                ", deliveryId=" + deliveryId +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", adSource=" + adSource +
                ", materialType=" + materialType +
                ", adPlanType=" + adPlanType +
                ", thirdAdCode='" + thirdAdCode + '\'' +
                ", drawType='" + drawType + '\'' +
                ", extInfo=" + extInfo +
                '}';
    }

    /**
     * True only when adPlanType equals 5.
     */
    public boolean isAdPlanType5() {
        return adPlanType == 5;
    }

    public boolean isAdMode2() {
        return adMode == 2;
    }

    public boolean isAdMode3() {
        return adMode == 3;
    }

    /**
     * Unlike getPriorityConfigList, this has no fallback and returns null whenever no strategy is
     * attached.
     */
    public List<PriceRangeConfig> getPriceRangeConfigList() {
        return adStrategy != null ? adStrategy.getPriceRangeConfigList() : null;
    }

    public List<PriorityConfig> getPriorityConfigList() {
        // adSource is narrowed from long to int, so values outside the int range wrap. With no
        // strategy, adSource 3 and thirdAdCode "abc" give one PriorityConfig holding those two
        // values, with priority 0 and cacheExpire 1800, while adSource 1 or 6 gives null. With a
        // strategy, its stored list is returned as is, possibly null.
        return AdStrategy.buildPriorityConfigList((int) adSource, thirdAdCode, adStrategy);
    }

    /**
     * Per-ad settings for display, click jump, prize and show frequency. It parses nothing itself,
     * so the code that builds the AdInfoResult fills it through getExtInfo and these setters. The
     * persistent-browsing texts and imgUrl start as null.
     */
    public static class ExtInfo {
        // 背景图
        private String bgUrl = "";
        // 广告点击跳转类型
        private int jumpType = -1;
        // 广告点击跳转参数
        private String jumpParam = "";
        // 广告卡片标题文案
        private String title = "";
        // 奖品id
        private long prizeId;
        // 奖品名（用于展示）
        private String prizeDesc = "";
        // 最大抽奖次数
        private int chanceMaxCnt;
        // 当前抽奖次数
        private int chanceCurrentCnt;
        // 标记是否是新人广告
        private boolean adNewUser;
        // 广告图片地址
        private String imgUrl;
        // 是否在开头展示，1：展示
        private int showAtBeginning;
        // 是否在末尾展示，1：展示
        private int showAtEnd;
        // 上次展过后，下一次展示的间隔
        private int showInterval;
        // 展示规则
        private int showRule;
        private int showAtBeginningNo;
        private int showAtBeginningLong;
        // 章节末页展示位置
        private int showAtEndNo;
        // 有效时间
        private int effectiveTime;
        // 限制次数
        private int limitCount;
        // 广告刷新间隔
        private int refreshInterval;
        // 文字链展示间隔
        private int wordLinkInterval;

        private int position;
        // 持续浏览模式章节末页展示频次
        private int showAtEndPlan;
        private int showTime;
        // 持续浏览模式章节末广告展示间隔
        private int showAtEndInterval;
        // 持续浏览模式标题文案
        private String showTitleText;

        // 持续浏览模式底部卡按钮文案
        private String buttonText;

        // 持续浏览模式是否需要跳转
        private boolean adClickable;

        // 持续浏览模式章节末文案
        private String showAtEndText;

        // 持续浏览模式展示样式
        private String showStyleText;

        // 持续浏览模式展示样式对应类型
        private int showStyleType;

        // 展示次数
        private int showRepeatCount;

        // 展示最多次数
        private int showRepeatLimit;

        // 开始展示限时广告
        private int showAtBeginningLimit;

        // 末尾展示限时广告
        private int showAtEndLimit;

        // 每日限制曝光次数
        private int showTimesPerDay;


        // 广告礼包领取频次
        private int prizeFrequency;

        public int getShowAtEndPlan() {
            return showAtEndPlan;
        }

        public void setShowAtEndPlan(int showAtEndPlan) {
            this.showAtEndPlan = showAtEndPlan;
        }

        public boolean isAdClickable() {
            return adClickable;
        }

        public void setAdClickable(boolean adClickable) {
            this.adClickable = adClickable;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getShowAtEndInterval() {
            return showAtEndInterval;
        }

        public void setShowAtEndInterval(int showAtEndInterval) {
            this.showAtEndInterval = showAtEndInterval;
        }

        public String getShowStyleText() {
            return showStyleText;
        }

        public void setShowStyleText(String showStyleText) {
            this.showStyleText = showStyleText;
        }

        public int getShowStyleType() {
            return showStyleType;
        }

        public void setShowStyleType(int showStyleType) {
            this.showStyleType = showStyleType;
        }

        public int getShowRepeatCount() {
            return showRepeatCount;
        }

        public void setShowRepeatCount(int showRepeatCount) {
            this.showRepeatCount = showRepeatCount;
        }

        public int getShowRepeatLimit() {
            return showRepeatLimit;
        }

        public void setShowRepeatLimit(int showRepeatLimit) {
            this.showRepeatLimit = showRepeatLimit;
        }

        public String getShowTitleText() {
            return showTitleText;
        }

        public void setShowTitleText(String showTitleText) {
            this.showTitleText = showTitleText;
        }

        public int getShowTimesPerDay() {
            return showTimesPerDay;
        }

        public void setShowTimesPerDay(int showTimesPerDay) {
            this.showTimesPerDay = showTimesPerDay;
        }

        public void setPrizeFrequency(int prizeFrequency) {
            this.prizeFrequency = prizeFrequency;
        }

        public void setWordLinkInterval(int wordLinkInterval) {
            this.wordLinkInterval = wordLinkInterval;
        }

        public int getWordLinkInterval() {
            return wordLinkInterval;
        }

        public int getShowAtBeginningLimit() {
            return showAtBeginningLimit;
        }

        public void setShowAtBeginningLimit(int showAtBeginningLimit) {
            this.showAtBeginningLimit = showAtBeginningLimit;
        }

        public int getShowAtEndLimit() {
            return showAtEndLimit;
        }

        public void setShowAtEndLimit(int showAtEndLimit) {
            this.showAtEndLimit = showAtEndLimit;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public String getShowAtEndText() {
            return showAtEndText;
        }

        public void setShowAtEndText(String showAtEndText) {
            this.showAtEndText = showAtEndText;
        }

        /**
         * Stored as an int flag rather than a boolean; see isShowAtBeginning for how it is read.
         */
        public void setShowAtBeginning(int showAtBeginning) {
            this.showAtBeginning = showAtBeginning;
        }

        /**
         * Only exactly 1 counts as showing, so 0, 2 or -1 all read as false.
         */
        public boolean isShowAtBeginning() {
            return showAtBeginning == 1;
        }

        public void setShowAtEnd(int showAtEnd) {
            this.showAtEnd = showAtEnd;
        }

        /**
         * Same rule as isShowAtBeginning: true only for showAtEnd equal to 1.
         * AdInfoResult.isShowAtEnd reads it.
         */
        public boolean isShowAtEnd2() {
            return showAtEnd == 1;
        }

        public void setShowInterval(int showInterval) {
            this.showInterval = showInterval;
        }

        public int getShowInterval() {
            return showInterval;
        }

        public void setShowRule(int showRule) {
            this.showRule = showRule;
        }

        public int getShowRule() {
            return showRule;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setBgUrl(String bgUrl) {
            this.bgUrl = bgUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public String getJumpParam() {
            return jumpParam;
        }

        public void setJumpParam(String jumpParam) {
            this.jumpParam = jumpParam;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public long getPrizeId() {
            return prizeId;
        }

        public void setPrizeId(long prizeId) {
            this.prizeId = prizeId;
        }

        public int getChanceMaxCnt() {
            return chanceMaxCnt;
        }

        public void setChanceMaxCnt(int chanceMaxCnt) {
            this.chanceMaxCnt = chanceMaxCnt;
        }

        public int getChanceCurrentCnt() {
            return chanceCurrentCnt;
        }

        public void setChanceCurrentCnt(int chanceCurrentCnt) {
            this.chanceCurrentCnt = chanceCurrentCnt;
        }

        public String getPrizeDesc() {
            return prizeDesc;
        }

        public void setPrizeDesc(String prizeDesc) {
            this.prizeDesc = prizeDesc;
        }

        public int getShowAtBeginningNo() {
            return showAtBeginningNo;
        }

        public void setShowAtBeginningNo(int showAtBeginningNo) {
            this.showAtBeginningNo = showAtBeginningNo;
        }

        public int getShowAtBeginningLong() {
            return showAtBeginningLong;
        }

        public void setShowAtBeginningLong(int showAtBeginningLong) {
            this.showAtBeginningLong = showAtBeginningLong;
        }

        public boolean isAdNewUser() {
            return adNewUser;
        }

        public void setAdNewUser(boolean adNewUser) {
            this.adNewUser = adNewUser;
        }

        public int getEffectiveTime() {
            return effectiveTime;
        }

        public void setEffectiveTime(int effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        public int getLimitCount() {
            return limitCount;
        }

        public void setLimitCount(int limitCount) {
            this.limitCount = limitCount;
        }

        public int getRefreshInterval() {
            return refreshInterval;
        }

        public void setRefreshInterval(int refreshInterval) {
            this.refreshInterval = refreshInterval;
        }

        public void setShowAtEndNo(int showAtEndNo) {
            this.showAtEndNo = showAtEndNo;
        }

        public void setShowTime(int showTime) {
            this.showTime = showTime;
        }

        @Override
        public String toString() {
            return "ExtInfo{" +
                    "bgUrl='" + bgUrl + '\'' +
                    ", jumpType=" + jumpType +
                    ", jumpParam='" + jumpParam + '\'' +
                    ", title='" + title + '\'' +
                    ", prizeId=" + prizeId +
                    ", prizeDesc='" + prizeDesc + '\'' +
                    ", chanceMaxCnt=" + chanceMaxCnt +
                    ", chanceCurrentCnt=" + chanceCurrentCnt +
                    ", adNewUser=" + adNewUser +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", showAtBeginning=" + showAtBeginning +
                    ", showAtEnd=" + showAtEnd +
                    ", showInterval=" + showInterval +
                    ", showRule=" + showRule +
                    ", showAtBeginningNo=" + showAtBeginningNo +
                    ", showAtBeginningLong=" + showAtBeginningLong +
                    ", showAtEndNo=" + showAtEndNo +
                    ", effectiveTime=" + effectiveTime +
                    ", limitCount=" + limitCount +
                    ", refreshInterval=" + refreshInterval +
                    ", wordLinkInterval=" + wordLinkInterval +
                    ", showTime=" + showTime +
                    '}';
        }
    }
}
