/*
 * Holds the fields of one native ad as a plain mutable bean: text, click and logo URLs, a logo
 * bitmap, a layout mode, image descriptors, views and container, price and flags. Each field is
 * read and written through its own getter and setter, with no checks. Alongside these it keeps a
 * final proxy object fixed by the constructor, and a string map of extra values reached only
 * through put and get. The static modifyImageDimensionIfNeed takes an ImageInfo and one of the
 * mode constants declared at the top of the class. It rewrites the image size in place when the
 * size is missing or faces the wrong way for that mode.
 */
package com.bravadex.android.ad.data;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.norveza.ad.apkdownload.ApkInfo2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdData {

    /**
     * 单小图样式
     */
    public static final int MODE_SMALL_ONE_IMG = 2;
    /**
     * 单大图样式
     */
    public static final int MODE_BIG_ONE_IMG = 3;
    /**
     * 组图样式
     */
    public static final int MODE_GROUP_IMGS = 4;

    /**
     * 视频样式
     */
    public static final int VIDEO = 5;

    /**
     * 竖版视频样式 - 即标准的9:16的竖图样式
     */
    public static final int VIDEO_VERTICAL = 6;

    /**
     * 竖版大图样式
     */
    public static final int VERTICAL_BIG_ONE_IMG = 7;

    /**
     * Default size for the single-image modes. Small and big single-image modes use the same
     * numbers, so after modifyImageDimensionIfNeed both end up 690 wide by 388 high.
     */
    public static final int ONE_BIG_IMAGE_HEIGHT = 388;
    public static final int ONE_BIG_IMAGE_WIDTH = 690;
    public static final int ONE_SMALL_IMAGE_HEIGHT = 388;
    public static final int ONE_SMALL_IMAGE_WIDTH = 690;
    /**
     * Default size for each image of the group mode; it is also landscape, since width exceeds
     * height.
     */
    public static final int GROUP_IMAGE_HEIGHT = 150;
    public static final int GROUP_IMAGE_WIDTH = 228;

    /**
     * For the horizontal video mode these are ratio units, not pixels. A replaced size becomes 16
     * wide by 9 high, which keeps only the 16:9 proportion.
     */
    public static final int HORIZONTAL_VIDEO_HEIGHT = 9;
    public static final int HORIZONTAL_VIDEO_WIDTH = 16;

    /**
     * 标准的竖图样式固定宽高比例
     */
    public static final int VERTICAL_VIDEO_HEIGHT = 16;
    /**
     * Width 9 with height 16 gives the 9:16 portrait proportion. It is applied to both the
     * vertical video mode and the vertical big-image mode.
     */
    public static final int VERTICAL_VIDEO_WIDTH = 9;

    private String adId;
    private String title;
    private String slotId;
    private String requestId;
    private String description;
    private String clkUrl;
    private String adLogoUrl;
    private String hcSlotId;
    private Bitmap adLogo;
    /**
     * Expected to hold one of the mode constants above. setMode stores any int, and
     * modifyImageDimensionIfNeed leaves values outside those constants untouched.
     */
    private int mode;
    /**
     * Stored by reference exactly as given, and null until setImageInfoList is called.
     */
    private List<ImageInfo> imageInfoList;
    private View imageAdView;
    private String creativeAreaDesc;
    private String adUniqueId;
    private long expiredTime;
    private boolean isShowAdLogo;
    private boolean isHcMixAd;
    private String displayAdSourceName;
    private int adType;
    private ViewGroup adContainer;
    private boolean isPreLoad;
    private boolean isInterceptMoveEvent;

    private ApkInfo2 sqAdApkInfo;
    private boolean isNeedCheckSupportAlpha;

    private View videoView;

    private int actionType;
    private String appLogoUrl;

    /**
     *  价格
     * */
    private float codePrice;

    /**
     * 向扩展字段存值
     */
    public void put(String key, String value) {
        // Both key and value must be non-null and non-empty, or the call is silently dropped. So
        // an empty value never clears an earlier entry, and the map never holds null or empty
        // strings. A repeated key replaces the previous value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mCustomParams.put(key, value);
        }
    }

    /**
     * 尝试从扩展字段取值
     */
    public String get(String key) {
        // A null or empty key returns null without touching the map, mirroring the filter in put.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Because put never stores null, a null result here means only that the key was never set
        // with a non-empty value.
        if (mCustomParams.containsKey(key)) {
            return mCustomParams.get(key);
        }
        return null;
    }

    public void setHcSlotId(String hcSlotId) {
        this.hcSlotId = hcSlotId;
    }

    public String getHcSlotId() {
        return hcSlotId;
    }

    public void setDisplayAdSourceName(String displayAdSourceName) {
        this.displayAdSourceName = displayAdSourceName;
    }

    public ApkInfo2 getSqAdApkInfo() {
        return sqAdApkInfo;
    }

    public void setSqAdApkInfo(ApkInfo2 sqAdApkInfo) {
        this.sqAdApkInfo = sqAdApkInfo;
    }

    public String getDisplayAdSourceName() {
        return displayAdSourceName;
    }

    public void setHcMixAd(boolean hcMixAd) {
        isHcMixAd = hcMixAd;
    }

    public boolean isHcMixAd() {
        return isHcMixAd;
    }


    /**
     * Created with the object and final, so put and get never see a null map. It is separate from
     * the named fields, and nothing in this class copies values between them.
     */
    private final Map<String, String> mCustomParams = new HashMap<>();

    /**
     * Set once by the sole constructor and never reassigned. It is kept as an untyped Object and
     * handed back unchanged by getProxyObject.
     */
    private final Object proxyObject;

    /**
     * Only constructor. Every other field starts at its Java default (null, 0 or false) until a
     * setter runs.
     */
    public NativeAdData(Object obj) {
        proxyObject = obj;
    }

    public Object getProxyObject() {
        return proxyObject;
    }

    public void setPreLoad(boolean isPreLoad) {
        this.isPreLoad = isPreLoad;
    }

    public boolean isPreLoad() {
        return isPreLoad;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public View getImageAdView() {
        return imageAdView;
    }

    public void setImageAdView(View imageAdView) {
        this.imageAdView = imageAdView;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClkUrl() {
        return clkUrl;
    }

    public void setClkUrl(String clkUrl) {
        this.clkUrl = clkUrl;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public List<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(List<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public String getCreativeAreaDesc() {
        return creativeAreaDesc;
    }

    public void setCreativeAreaDesc(String creativeAreaDesc) {
        this.creativeAreaDesc = creativeAreaDesc;
    }

    public String getAdUniqueId() {
        return adUniqueId;
    }

    public void setAdUniqueId(String adUniqueId) {
        this.adUniqueId = adUniqueId;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public boolean isShowAdLogo() {
        return isShowAdLogo;
    }

    public void setShowAdLogo(boolean showAdLogo) {
        this.isShowAdLogo = showAdLogo;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public boolean isInterceptMoveEvent() {
        return isInterceptMoveEvent;
    }

    public void setInterceptMoveEvent(boolean interceptMoveEvent) {
        this.isInterceptMoveEvent = interceptMoveEvent;
    }

    public boolean isNeedCheckSupportAlpha() {
        return isNeedCheckSupportAlpha;
    }

    public void setNeedCheckSupportAlpha(boolean needCheckSupportAlpha) {
        isNeedCheckSupportAlpha = needCheckSupportAlpha;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public void setAppLogoUrl(String appLogoUrl) {
        this.appLogoUrl = appLogoUrl;
    }

    public String getAdLogoUrl() {
        return adLogoUrl;
    }

    public void setAdLogoUrl(String adLogoUrl) {
        this.adLogoUrl = adLogoUrl;
    }

    public float getCodePrice() {
        return codePrice;
    }

    public void setCodePrice(float codePrice) {
        this.codePrice = codePrice;
    }

    public View getVideoView() {
        return videoView;
    }

    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Width and height start at 0, which modifyImageDimensionIfNeed reads as a missing size.
     */
    public static class ImageInfo {
        private String imageUrl;
        private int width;
        private int height;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

    }

    /**
     * 判断是否是下载广告
     */
    public boolean isDownloadTypeAd() {
        // TextUtils.equals accepts null, so an unset creativeAreaDesc yields false. Otherwise the
        // result comes from an exact comparison with one fixed label string.
        return TextUtils.equals(creativeAreaDesc, "立即试玩");
    }

    /**
     * 图片尺寸缺失或与样式方向不符时，改用该样式的默认尺寸
     */
    public static void modifyImageDimensionIfNeed(ImageInfo imageInfo, int mode) {
        // imageInfo must not be null, because its getters are called first. The object is changed
        // in place and nothing is returned.
        int width = imageInfo.getWidth();
        int height = imageInfo.getHeight();
        // There is no default branch, so a mode outside the six constants handled here, such as 0,
        // leaves the image size unchanged.
        switch (mode) {
            case MODE_SMALL_ONE_IMG:
                // Landscape modes reject a zero side or a portrait shape. For example, 300x500
                // becomes 690x388, while 800x450 or a square 500x500 is kept because the test is
                // strictly width < height.
                if (width == 0 || height == 0 || width < height) {
                    imageInfo.setWidth(ONE_SMALL_IMAGE_WIDTH);
                    imageInfo.setHeight(ONE_SMALL_IMAGE_HEIGHT);
                }
                break;

            case MODE_BIG_ONE_IMG:
                if (width == 0 || height == 0 || width < height) {
                    imageInfo.setWidth(ONE_BIG_IMAGE_WIDTH);
                    imageInfo.setHeight(ONE_BIG_IMAGE_HEIGHT);
                }
                break;

            case MODE_GROUP_IMGS:
                // Same test as the single-image cases; for example, 0x150 is replaced by 228x150.
                if (width == 0 || height == 0 || width < height) {
                    imageInfo.setWidth(GROUP_IMAGE_WIDTH);
                    imageInfo.setHeight(GROUP_IMAGE_HEIGHT);
                }
                break;

            case VIDEO:
                // A 1280x720 frame passes. 720x1280, or any size with a zero side, becomes the
                // 16x9 ratio size.
                if (width == 0 || height == 0 || width < height) {
                    imageInfo.setWidth(HORIZONTAL_VIDEO_WIDTH);
                    imageInfo.setHeight(HORIZONTAL_VIDEO_HEIGHT);
                }
                break;

            case VIDEO_VERTICAL:
            case VERTICAL_BIG_ONE_IMG:
                // Both portrait modes share one check with the opposite comparison. 720x1280 is
                // kept, 1280x720 becomes 9x16, and a square still passes because width > height is
                // strict.
                if (width == 0 || height == 0 || width > height) {
                    imageInfo.setWidth(VERTICAL_VIDEO_WIDTH);
                    imageInfo.setHeight(VERTICAL_VIDEO_HEIGHT);
                }
                break;
        }
    }
}
