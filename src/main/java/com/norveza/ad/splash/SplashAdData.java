/*
 * Holds the display fields of one splash ad. Instances are built only through the static create
 * methods, from an AdInfoResult and an optional drawable, and callers set the layout and render
 * flags afterward. The source code drives the native, HC mix and clickable checks. The launch type
 * maps 2 to hot, 3 to unlock and anything else to cold, the same as the cache keys. The limit rule
 * copied from the result feeds the button methods: isButtonEnabled needs the rule's clickable
 * flag, a remaining chance and a positive max count, and getButtonText falls back to a string
 * resource otherwise.
 */
package com.norveza.ad.splash;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bravadex.android.ad.sdk.R;
import com.norveza.ad.business.bean.AdInfoResult;
import com.norveza.ad.business.bean.AdStrategy;
import com.norveza.support.global.app.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告数据封装类
 */
public class SplashAdData {

    /**
     * 是否已预加载过图片
     */
    private boolean fill = false;

    private int adType;

    /**
     * 是否直接将"领取现金红包"图标放在图片中进行生成
     */
    private boolean bottomLogoOnImage = false;

    /**
     * 去logo后的底部高度
     */
    private int bottomLogoHeight = 0;

    /**
     * Only its own setter and getter touch this; create leaves it at 0.
     */
    private long cacheTime;

    private long id;

    private int source;

    private String imgUrl;

    private int jumpType;

    private String jumpParam;

    private String displayAdSourceName;

    private long resourceId;

    /**
     * May be null, because the two-argument create passes null.
     */
    private Drawable drawable;

    private String thirdAdCode;

    /**
     * 是否为自定义渲染广告
     */
    private boolean customRender;

    /**
     * 是否为顶屏广告
     */
    private boolean topViewAd;

    private String extData;

    /**
     * 启动类型：冷启动、热启动、解锁启动
     */
    private int launchType;

    /**
     * 渲染类型
     */
    private int drawType;

    /**
     * 额外参数
     */
    private final Map<String, String> extraParams = new HashMap<>();

    /**
     * 限制规则
     */
    private AdInfoResult.ExtInfo limitRule;

    private AdStrategy adSource;

    /**
     * Private, so instances come only from the create methods.
     */
    private SplashAdData() {
    }

    public boolean isBottomLogoWhereonAdImage() {
        return bottomLogoOnImage;
    }

    public void setBottomLogoOnImage(boolean bottomLogoOnImage) {
        this.bottomLogoOnImage = bottomLogoOnImage;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Replaces the contents rather than the map: it clears first, and a null argument leaves the
     * map empty. getExtraParams returns this same map, so changes made through it show up here.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams.clear();
        if (extraParams == null) {
            return;
        }
        this.extraParams.putAll(extraParams);
    }

    public void setAdSource(AdStrategy adSource) {
        this.adSource = adSource;
    }

    public AdStrategy getAdSource() {
        return adSource;
    }

    public int getDrawType() {
        return drawType;
    }

    /**
     * 获取额外参数
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * 设置启动类型
     */
    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    /**
     * 获取启动类型
     */
    public int getLaunchType() {
        return launchType;
    }


    /**
     * 设置限制规则
     */
    public void setLimitRule(AdInfoResult.ExtInfo ruleInfo) {
        this.limitRule = ruleInfo;
    }

    /**
     * 获取热启动次数
     */
    public int getChanceCount() {
        if (limitRule != null) {
            // Returns the rule's effective-time value, or 0 when no rule is set.
            return limitRule.getEffectiveTime();
        }
        return 0;
    }

    /**
     * 获取分段限制次数
     */
    public int getLimitCount() {
        if (limitRule != null) {
            // Returns the rule's limit count, or 0 when no rule is set.
            return limitRule.getLimitCount();
        }
        return 0;
    }

    /**
     * 获取最大触发次数
     */
    public int getChanceMaxCount() {
        if (limitRule != null) {
            // Returns the rule's show-at-end-plan value; isButtonEnabled needs it to be above 0.
            return limitRule.getShowAtEndPlan();
        }
        return 0;
    }

    /**
     * 返回视频广告是否支持引流按钮样式
     */
    public boolean isLimitEnabled() {
        // True only when a rule is set and its clickable flag is on.
        return limitRule != null && limitRule.isAdClickable();
    }

    /**
     * Example: the rule is clickable, max chances 3, current 1 and show-at-end-plan 2, so this
     * returns true; raising current to 3 or setting show-at-end-plan to 0 makes it false.
     */
    public boolean isButtonEnabled() {
        // 点击限制
        if (!isLimitEnabled()) {
            return false;
        }

        // 触达频次
        if (!hasChanceLeft()) {
            return false;
        }

        // 展示次数
        return getChanceMaxCount() > 0;
    }

    public String getButtonText() {
        String text = "";
        if (isButtonEnabled() && limitRule != null) {
            text = limitRule.getButtonText();
        }

        // A disabled button and an empty or null rule text both end up with the default string
        // resource.
        if (TextUtils.isEmpty(text)) {
            text = AppContextHolder.getApplication()
                    .getResources()
                    .getString(R.string.splash_default_banner_text);
        }

        return text;
    }


    /**
     * 是否还有触发机会
     */
    public boolean hasChanceLeft() {
        if (limitRule != null) {
            // The comparison is strict, so max 3 with current 3 gives false; no rule also gives
            // false.
            return limitRule.getChanceMaxCnt() > limitRule.getChanceCurrentCnt();
        }
        return false;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public boolean isFill() {
        return fill;
    }

    public void setCustomRender(boolean customRender) {
        this.customRender = customRender;
    }

    public boolean isCustomRender() {
        return customRender;
    }

    public int getBottomLogoHeight() {
        return bottomLogoHeight;
    }

    public void setBottomLogoHeight(int bottomLogoHeight) {
        this.bottomLogoHeight = bottomLogoHeight;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setJumpParam(String jumpParam) {
        this.jumpParam = jumpParam;
    }

    public void setDisplayAdSourceName(String displayAdSourceName) {
        this.displayAdSourceName = displayAdSourceName;
    }

    public String getDisplayAdSourceName() {
        return displayAdSourceName;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    /**
     * 是否为原生广告
     *
     * @return 是否为原生广告
     */
    public boolean isNativeAd() {
        // Source codes 2, 4, 5, 6 and 8 count as native; 6 is also one of the codes isClickable
        // rejects.
        return source == 2
                || source == 4
                || source == 5
                || source == 8
                || source == 6;
    }

    /**
     * 是否为HC混合广告
     *
     * @return 是否为HC混合广告
     */
    public boolean isHCMixAd() {
        // Source 20 with an empty or null third ad code is not treated as HC mix.
        return source == 20 && !TextUtils.isEmpty(thirdAdCode);
    }

    /**
     * 是否需要显示可点击标识
     *
     * @return 是否可点击
     */
    public boolean isClickable() {
        // Only sources 1 and 6 report not clickable; every other code, including 0, reports
        // clickable.
        return source != 1 && source != 6;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getThirdAdCode() {
        return thirdAdCode;
    }

    public void setThirdAdCode(String thirdAdCode) {
        this.thirdAdCode = thirdAdCode;
    }

    public boolean isTopViewAd() {
        return topViewAd;
    }

    public void setTopViewAd(boolean topViewAd) {
        this.topViewAd = topViewAd;
    }

    @Override
    public String toString() {
        // Leaves out adType, extData, extraParams, the limit rule and the layout flags.
        return "SplashAdData{" +
                "id=" + id +
                ", source=" + source +
                ", imgUrl='" + imgUrl + '\'' +
                ", jumpType=" + jumpType +
                ", jumpParam='" + jumpParam + '\'' +
                ", drawable=" + drawable +
                ", isFill=" + fill +
                ", resourceId=" + resourceId +
                ", thirdAdCode='" + thirdAdCode + '\'' +
                ", launchType=" + launchType +
                ", isTopViewAd=" + topViewAd +
                '}';
    }

    static SplashAdData create(int launchType, AdInfoResult result, Drawable drawable) {
        // The result must be non-null because it is dereferenced directly. Fields it does not
        // copy, such as adType, drawType, fill, customRender and topViewAd, keep their defaults
        // until callers set them.
        SplashAdData data = new SplashAdData();
        data.setId(result.getDeliveryId());
        data.setDrawable(drawable);
        data.setImgUrl(result.getImgUrl());
        // The ad source value is cast to int before it is stored.
        data.setSource((int) result.getAdSource());
        data.setLaunchType(launchType);
        data.setJumpType(result.getJumpType());
        data.setJumpParam(result.getJumpParam());
        data.setResourceId(result.getResourceId());
        data.setExtData(result.getDataTracks());
        data.setThirdAdCode(result.getThirdAdCode());
        data.setLimitRule(result.getExtInfo());
        data.setAdSource(result.getAdStrategy());
        return data;
    }

    static SplashAdData create(int launchType, AdInfoResult result) {
        return create(launchType, result, null);
    }

    /**
     * 是否为热启动广告
     */
    public boolean isHotLaunch() {
        // Uses the same codes as getAdKey in SplashAdCache: 2 is hot and 3 is unlock.
        return launchType == 2;
    }

    /**
     * 是否为解锁启动
     */
    public boolean isUnlockLaunch() {
        return launchType == 3;
    }

    /**
     * Any code other than 2 or 3, including 1, gives "cold".
     */
    public static String getLaunchTypeName(int i) {
        switch (i) {
            case 2:
                return "hot";
            case 3:
                return "unlock";
        }
        return "cold";
    }
}
