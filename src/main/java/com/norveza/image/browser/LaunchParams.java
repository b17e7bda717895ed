/*
 * Holds the options for opening the image browser: the image list, the starting index, the rect
 * the opening animation grows from, and display flags such as full screen, status bar, index and
 * action view visibility. Setters only store values. The defaults are left-right animation,
 * preview mode, portrait, index shown and long click enabled.
 */
package com.norveza.image.browser;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动参数
 */
public class LaunchParams {

    /**
     * 浏览模式
     */
    public enum BrowseMode {

        /**
         * 预览模式
         */
        PREVIEW,

        /**
         * 详情模式
         */
        DETAILS,
    }

    /**
     * 图片打开过渡动画
     */
    public enum OpenType {
        LEFTRIGHT,
        FADE,
    }

    private List<ImageInfo> imageInfos;
    private int currentIndex;
    private Rect openRect;
    private OpenType animType = OpenType.LEFTRIGHT;
    private BrowseMode browseMode = BrowseMode.PREVIEW;
    private boolean fullScreen;
    private boolean hideStatusBar;
    private boolean immersive;
    private boolean portrait = true;
    private boolean showIndex = true;
    private boolean showActionBar;
    private boolean showActionView;
    private boolean enterAnimEnabled;
    private boolean longClickEnabled = true;
    private boolean needChangeWindowBrightness;

    /**
     * 设置图片地址，每个地址成为一张图片
     */
    public void setImageUrls(List<String> urls) {
        // Each call builds a new list that replaces any earlier one, with one ImageInfo per URL in
        // order; a null list gives an empty list, but getImageInfos returns null until this method
        // has been called.
        List<ImageInfo> infos = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                infos.add(new ImageInfo(url));
            }
        }
        imageInfos = infos;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    /**
     * Stored as given; nothing here checks it against the size of the image list.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 原点击图片的位置（窗口坐标），图片从这里放大打开
     */
    public void setStartRect(Rect rect) {
        // Alias of setOpenRect; both write the field that getOpenRect reads.
        setOpenRect(rect);
    }

    public void setOpenRect(Rect openRect) {
        this.openRect = openRect;
    }

    public Rect getOpenRect() {
        return openRect;
    }

    public OpenType getAnimType() {
        return animType;
    }

    public BrowseMode getBrowseMode() {
        return browseMode;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    public boolean isImmersive() {
        return immersive;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isShowIndex() {
        return showIndex;
    }

    public boolean isShowActionBar() {
        return showActionBar;
    }

    /**
     * 是否显示保存按钮（图片功能区）
     */
    public void setShowDownload(boolean showDownload) {
        // Writes showActionView, so isShowActionView reports the value set here.
        this.showActionView = showDownload;
    }

    public boolean isShowActionView() {
        return showActionView;
    }

    public void setEnterAnimEnabled(boolean enterAnimEnabled) {
        this.enterAnimEnabled = enterAnimEnabled;
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    public boolean isNeedChangeWindowBrightness() {
        return needChangeWindowBrightness;
    }
}
