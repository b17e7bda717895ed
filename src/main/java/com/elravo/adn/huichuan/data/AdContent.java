/*
 * Holds the content block of one ad as parsed from JSON, with each public field bound to a
 * response key through @JsonField. Nearly every value arrives as a raw string, including counts,
 * sizes and flags, so callers parse or compare them themselves. HcSplashAd, for one, treats
 * canShake as supporting shake only when it equals "1". The one nested structure, aliyunVideo,
 * stays a JSON string until getAliYunVideo parses it into an AliYunVideo object.
 */
package com.elravo.adn.huichuan.data;

import com.elravo.adn.huichuan.utils.JsonException;
import com.elravo.adn.huichuan.utils.JsonField;
import com.elravo.adn.huichuan.utils.JsonUtil;

public class AdContent {

    // 自定义广告样式
    @JsonField(key = "style")
    public String style;

    @JsonField(key = "1_video_aliyun")
    public String aliyunVideo;
    /**
     * Cache for the parsed form of aliyunVideo; only getAliYunVideo fills it, and it is never
     * reset when aliyunVideo changes.
     */
    private AliYunVideo mAliYunVideo;

    // 首次调用时解析 aliyunVideo 并缓存
    public AliYunVideo getAliYunVideo() {
        // If parsing throws JsonException, the stack trace is printed and null is returned;
        // because the cache stays null, each later call tries the parse again.
        if (mAliYunVideo == null) {
            try {
                mAliYunVideo = JsonUtil.fromJson(aliyunVideo, AliYunVideo.class);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return mAliYunVideo;
    }

    // 类目id
    @JsonField(key = "category_id")
    public String categoryId;

    // 类目名称
    @JsonField(key = "category_name")
    public String categoryName;

    // 频道id
    @JsonField(key = "channel_id")
    public String channelId;

    // app包
    @JsonField(key = "package_key")
    public String packageKey;

    // app包名
    @JsonField(key = "package_name")
    public String packageName;

    // app星级
    @JsonField(key = "rating")
    public String rating;

    // 评分数量
    @JsonField(key = "rating_count")
    public String ratingCount;

    // 标签id
    @JsonField(key = "tag_id")
    public String tagId;

    // 标签名称
    @JsonField(key = "tag_name")
    public String tagName;

    // dsp 出价
    @JsonField(key = "dsp_bid_price")
    public String dspBidPrice;

    /**
     * This and the other fields without comments are kept as the raw strings found under their
     * keys; this class does no conversion or validation.
     */
    @JsonField(key = "show_time")
    public String showTime;

    @JsonField(key = "close_text")
    public String closeText;

    // 广告下载url
    @JsonField(key = "download_url")
    public String downloadUrl;

    @JsonField(key = "click_zone")
    public String clickZone;

    @JsonField(key = "btn_attached_label")
    public String btnAttachedLabel;

    @JsonField(key = "search_id")
    public String searchId;

    // 是否支持手势 1:支持，其他不支持
    @JsonField(key = "can_shake")
    public String canShake;

    // 下载类型
    @JsonField(key = "download_type")
    public String downloadType;

    @JsonField(key = "logo_url")
    public String logoUrl;

    @JsonField(key = "app_name")
    public String appName;

    @JsonField(key = "app_key")
    public String appKey;

    @JsonField(key = "app_source")
    public String appSource;

    @JsonField(key = "app_type")
    public String appType;

    // 是否需要预加载
    @JsonField(key = "need_preload")
    public String needPreload;

    @JsonField(key = "origin_url")
    public String originUrl;

    // 站点id
    @JsonField(key = "site_id")
    public String siteId;

    // 站点类型
    @JsonField(key = "site_type")
    public String siteType;

    // 站点url
    @JsonField(key = "site_url")
    public String siteUrl;

    // 资讯标题/视频标题
    @JsonField(key = "title")
    public String title;

    // 资讯描述/视频描述 Deprecated
    @JsonField(key = "description")
    @Deprecated
    public String description;

    // 图片
    @JsonField(key = "img_1")
    public String img1Url;

    @JsonField(key = "img_1_t")
    public String img1Thumb;

    @JsonField(key = "img_2")
    public String img2Url;

    @JsonField(key = "img_3")
    public String img3Url;

    /**
     * Width and height stay strings, so a caller needing numbers must parse them and handle a
     * missing or non-numeric value.
     */
    @JsonField(key = "img_1_w")
    public String img1Width;

    @JsonField(key = "img_1_h")
    public String img1Height;


    // 视频地址
    @JsonField(key = "1_video")
    public String video;

    // 视频时长
    @JsonField(key = "1_video_duration")
    public String videoDuration;

    // 视频尺寸
    @JsonField(key = "1_video_size")
    public String videoSize;

    // 广告创建时间
    @JsonField(key = "create_time")
    public String createTime;

    @JsonField(key = "publish_time")
    public String publishTime;

    // 广告源
    @JsonField(key = "source")
    public String source;

    @Deprecated
    @JsonField(key = "1_video_mc")
    public String videoMc;

    @JsonField(key = "scheme")
    public String scheme;
}
