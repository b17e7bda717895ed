/*
 * Mutable holder for one share request: content (title, text, URL, image sources, string resource
 * ids), the target platform or the platforms offered on the board, and the listeners and hooks
 * UMShareActivity reads while running the flow. Getters hand back the live lists, so adding to
 * them changes what the activity sees.
 */
package com.bravadex.android.share;

import android.graphics.Bitmap;

import com.bravadex.android.share.a.BitmapLoader;
import com.bravadex.android.share.a.CustomShareHandler;
import com.bravadex.android.share.a.FinishListener;
import com.bravadex.android.share.a.PlatformClickListener;
import com.bravadex.android.share.a.PlatformResultListener;
import com.bravadex.android.share.a.ShareListener;
import com.bravadex.android.share.a.UrlCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 友盟分享平台/用户操作行为数据定义
 */
public class ShareData {

    private String mTitle;
    private String mText;
    private String mTargetUrl;
    /**
     * Zero means the text is used as is; otherwise the activity formats this string resource with
     * the title and text as its two arguments.
     */
    private int textResId;
    /**
     * Used only for SINA; when zero the activity copies textResId into it before formatting.
     */
    private int sinaTextResId;
    /**
     * Zero means no resource image; buildMedia checks this before falling back to the app's
     * default drawable.
     */
    private int imageResId = 0;
    private String mImageUrl;
    /**
     * When null, the activity loads a bitmap from mImageUrl through imageLoader before trying the
     * resource ids.
     */
    private Bitmap image;
    private String dialogTitle;
    /**
     * A non-null value makes the activity skip the board and share straight to it; a board
     * selection also writes the chosen platform here.
     */
    private PlatformConfig.PLATFORM platform;
    private List<PlatformConfig.PLATFORM> platforms = new ArrayList<PlatformConfig.PLATFORM>();
    /**
     * Each gets onStart when sharing begins and onResult with a code: 1 success, 2 cancel, 3
     * failure.
     */
    private final List<PlatformResultListener> mListeners = new ArrayList<PlatformResultListener>();
    private final List<PlatformClickListener> clickListeners = new ArrayList<PlatformClickListener>();
    /**
     * When set, its onStart, onPrepare (on a worker thread, given this object) and onComplete run
     * before the share action is built.
     */
    private ShareListener preShareListener;
    /**
     * May supply the loading dialog and replace the share board with its own UI.
     */
    private CustomShareHandler customHandler;
    private boolean nightMode;
    private boolean showShareDialog = true;
    private FinishListener finishListener;
    private UrlCallback shareViewHost;
    private BitmapLoader imageLoader;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public PlatformConfig.PLATFORM getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformConfig.PLATFORM platform) {
        this.platform = platform;
    }

    public List<PlatformResultListener> getListeners() {
        return mListeners;
    }

    public void addListener(PlatformResultListener listener) {
        mListeners.add(listener);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public List<PlatformConfig.PLATFORM> getPlatforms() {
        return platforms;
    }

    public List<PlatformClickListener> getClickListeners() {
        return clickListeners;
    }

    public void addClickListener(PlatformClickListener listener) {
        clickListeners.add(listener);
    }

    public Bitmap getImage() {
        return image;
    }

    public ShareListener getPreShareListener() {
        return preShareListener;
    }

    public boolean isShowShareDialog() {
        return showShareDialog;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public FinishListener getFinishListener() {
        return finishListener;
    }

    public int getTextResId() {
        return textResId;
    }

    public void setTextResId(int textResId) {
        this.textResId = textResId;
    }

    public int getSinaTextResId() {
        return sinaTextResId;
    }

    public void setSinaTextResId(int sinaTextResId) {
        this.sinaTextResId = sinaTextResId;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public CustomShareHandler getCustomHandler() {
        return customHandler;
    }

    public void setCustomHandler(CustomShareHandler handler) {
        customHandler = handler;
    }

    public UrlCallback getShareViewHost() {
        return shareViewHost;
    }

    public void setShareViewHost(UrlCallback host) {
        this.shareViewHost = host;
    }

    public BitmapLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(BitmapLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

}
