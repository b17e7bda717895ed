/*
 * One ad entry inside a slot's ad list, mapped from JSON by @JsonField keys; HcSplashAd wraps each
 * non-null entry in a SplashAdItem and reads content.canShake from it.
 */
package com.elravo.adn.huichuan.data;

import com.elravo.adn.huichuan.utils.JsonField;
import com.elravo.adn.huichuan.view.feed.FeedVideoView2;

import java.util.List;

public class AdItem {

    // 广告ID
    @JsonField(key = "ad_id")
    public String adId;
    // 是否有效
    @JsonField(key = "ad_is_effect")
    public String isEffect;
    // 广告数据来源
    @JsonField(key = "ad_source_type")
    public int sourceType;
    // 广告样式
    @JsonField(key = "style")
    public String style;
    // 广告内容
    @JsonField(key = "ad_content")
    public AdContent content;
    // 广告行为
    @JsonField(key = "ad_action")
    public AdAction action;
    @JsonField(key = "furl")
    public String furl;
    @JsonField(key = "scheme_feedback_url")
    public String schemeFeedbackUrl;
    /**
     * The list fields give String.class as itemType, so the parser knows each list's element type.
     */
    @JsonField(key = "turl", itemType = String.class)
    public List<String> turls;
    @JsonField(key = "vurl", itemType = String.class)
    public List<String> vurls;
    // 广告点击上报
    @JsonField(key = "curl", itemType = String.class)
    public List<String> curls;
    @JsonField(key = "eurl")
    public String eurl;
    // 视频播放直链地址
    @JsonField(key = "video_play_url")
    public String videoPlayUrl;
    // 广告过期时间
    @JsonField(key = "expired_time")
    public long expiredTime;

    // 信息流数据
    public FeedVideoView2 feedData;

}
