/*
 * Holds the reader's layout, typography, page-turn and screen-timeout settings. The constructor
 * reads starting values from dimension resources and from the static settings2.ReadSettings store,
 * and the ReadSettings interface then serves them. Several sizes are computed from a font-size
 * index as a minimum plus the index times a step, while many other getters and setters just pass
 * through to the store. Page-turn mode and full-screen state are linked: persisting scroll mode
 * forces full screen on, and persisting full screen off moves scroll mode to smooth. The
 * screen-off timeout is kept in a field and written to system settings only when write permission
 * is granted.
 */
package com.norveza.android.reader.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.SystemSettingsUtil;
import com.bravadex.android.utils.settings.WriteSettingsHelper;
import com.norveza.android.reader.R;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.bean.FontData;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.display.DisplayUtils;
import com.norveza.android.reader.display.NotchUtils;

import java.io.File;
import java.util.List;

/**
 * 阅读器设置.
 */
public class ReaderSettings implements ReadSettings {

    // 按样式索引取的缩放系数
    private static final float[] styleScales = new float[]{
            1.0f,
            0.8f,
            1.2f,
            1.4f
    };

    private Context mContext;
    /**
     * Set by setFontPath when the path changes between two different values or between empty and
     * non-empty; left as it was when both old and new paths are empty.
     */
    private boolean typefaceChanged;
    private String fontPath;
    /**
     * Assigned only by loadTypeface; keeps its previous value when the font path is empty or
     * loading throws.
     */
    private Typeface mTypeface;
    private int pageTextSize = 30;

    // 书籍设置 start
    private int bookTextSize; // 正文字体大小
    private int bookTextSizeStep;
    private int bookTextSizeMin;
    private int pageTurnMode;
    private int lineSpacingBase;
    /**
     * Amount added to line spacing per font-size index step; the constructor sets it to 1.
     */
    private int fontScaleFactor;
    // 标题字体设置
    private int titleTextSizeStep;
    private int titleTextSizeMin;
    // 书籍设置 end

    private int savedScreenTimeout = 0;

    /**
     * In-memory copy of the stored portrait-orientation flag; computeScreenOffset reads it, and
     * the two setters that persist state can change it.
     */
    private boolean fullScreen;
    private boolean statusBarHidden; // 是否隐藏了状态栏

    private int mBitmapWidth; // 阅读器使用的 bitmap 的宽度
    private int mBitmapHeight; // 阅读器使用的 bitmap 的高度

    private int mStatusBarHeight; // 当前状态栏高度
    private int mMarginLeft;  // 内容左边距
    private int mMarginRight; // 内容右边距
    private int mMarginTop;// 内容上边距
    private int mMarginBottom; // 内容下边距
    private int textMarginTop; // 文本距内容页的上边距
    private int contentTopOffset = 115;
    private int contentBottomOffset = 40;

    private int scrollTitleTopMargin;
    private int scrollTitleBottomMargin;

    // 阅读器配置项
    private boolean pageAnimationEnabled;
    /**
     * Computed once in the constructor from the full-screen state at that moment; later
     * full-screen changes do not recompute it.
     */
    private int screenOffset;
    private boolean pageClickEnabled;
    private Reader mReader;

    private static float goldenRatio = 1.618f;

    /**
     * The order of assignments matters: fullScreen is set before computeScreenOffset because that
     * method reads isFullScreen, and fontPath is set before loadTypeface because that method reads
     * fontPath.
     */
    public ReaderSettings(Context context, Reader reader) {
        mContext = context;
        mReader = reader;

        Resources res = context.getResources();
        pageTextSize = res.getDimensionPixelSize(R.dimen.page_text_size);

        bookTextSizeStep = res.getDimensionPixelSize(R.dimen.bookcontent_text_size_change);

        bookTextSizeMin = res.getDimensionPixelSize(R.dimen.bookcontent_text_size_min);
        fontScaleFactor = 1;
        lineSpacingBase = 12;
        // Example: with a minimum of 20 px, a step of 2 px and screen type 2, the starting size is
        // 20 + 2 * 2 = 24 px.
        bookTextSize = bookTextSizeMin + DisplayUtils.getScreenType(mContext) * bookTextSizeStep;

        titleTextSizeStep = res.getDimensionPixelSize(R.dimen.title_text_size_change);
        titleTextSizeMin = res.getDimensionPixelSize(R.dimen.title_text_size_min);
        DisplayUtils.getScreenType(mContext);
        fullScreen = com.norveza.android.reader.settings2.ReadSettings.isPortraitOrientation();
        screenOffset = computeScreenOffset();
        statusBarHidden = com.norveza.android.reader.settings2.ReadSettings.isFullscreen();
        // A hidden status bar gives a height of 0; otherwise the current system value is used.
        mStatusBarHeight = statusBarHidden ? 0 : DisplayUtils.getStatusBarHeight();
        // Width takes the short side and height the long side of the display, whatever the current
        // orientation.
        mBitmapWidth = DisplayUtils.getShortSide(mContext);
        mBitmapHeight = DisplayUtils.getLongSide(mContext);
        scrollTitleTopMargin = res.getDimensionPixelSize(R.dimen.scroll_title_top_margin);
        scrollTitleBottomMargin = res.getDimensionPixelSize(R.dimen.scroll_title_bottom_margin);
        mMarginLeft = res.getDimensionPixelSize(R.dimen.page_padding_left);
        mMarginRight = res.getDimensionPixelSize(R.dimen.page_padding_right);
        mMarginTop = res.getDimensionPixelSize(R.dimen.page_padding_top);
        mMarginBottom = res.getDimensionPixelSize(R.dimen.page_padding_bottom);
        textMarginTop = res.getDimensionPixelSize(R.dimen.page_text_margin_top_1);

        pageAnimationEnabled = com.norveza.android.reader.settings2.ReadSettings.isVolumeEnabled();
        pageTurnMode = com.norveza.android.reader.settings2.ReadSettings.getPageTurnMode();
        pageClickEnabled = com.norveza.android.reader.settings2.ReadSettings.isClickSideTurnPage();

        fontPath = com.norveza.android.reader.settings2.ReadSettings.getTypeface();

        loadTypeface();
    }

    @Override
    public int getBookTextSizeInPx() {
        // Converts the stored bookTextSize through the settings store rather than returning the
        // field directly.
        return com.norveza.android.reader.settings2.ReadSettings.resolveTextSizePixels(mContext, bookTextSize);
    }

    @Override
    public int getLineSpacing() {
        // Example: base 12, factor 1 and font-size index 3 give 12 + 3 * 1 = 15.
        return lineSpacingBase + getFontSizeIndex() * fontScaleFactor;
    }

    @Override
    public int getPageTurnMode() {
        return pageTurnMode;
    }

    public int getTitleTextSize() {
        // Example: a minimum of 18 px, a step of 2 px and index 3 give 18 + 3 * 2 = 24 px.
        return titleTextSizeMin + getFontSizeIndex() * titleTextSizeStep;
    }

    public int getTitleTextSizeMin() {
        return titleTextSizeMin;
    }

    @Override
    public String getFontPath() {
        // Reads the persisted path from the store, not the fontPath field, so it reflects the last
        // setTypeface write.
        return com.norveza.android.reader.settings2.ReadSettings.getTypeface();
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    @Override
    public boolean isStatusBarHidden() {
        return statusBarHidden;
    }

    public int getTopMargin() {
        // Scroll title margins apply whenever useScrollTopMargin is true; otherwise the page
        // padding from resources is used.
        return useScrollTopMargin() ? scrollTitleTopMargin : mMarginTop;
    }

    public int getBottomMargin() {
        return useScrollBottomMargin() ? scrollTitleBottomMargin : mMarginBottom;
    }

    public boolean useScrollTopMargin() {
        // True unless simple mode is on and all three header items (name, time and battery,
        // progress) are off.
        return !com.norveza.android.reader.settings2.ReadSettings.isReadViewSimpleMode()
                || com.norveza.android.reader.settings2.ReadSettings.isShowName()
                || com.norveza.android.reader.settings2.ReadSettings.isShowTimeAndElectric()
                || com.norveza.android.reader.settings2.ReadSettings.isShowReadingProgress();
    }

    /**
     * The height is recomputed on every call; needFlush only controls whether the hidden state is
     * also written to the store.
     */
    public void setStatusBarHidden(boolean statusBarHidden, boolean needFlush) {
        this.statusBarHidden = statusBarHidden;
        if (needFlush) {
            com.norveza.android.reader.settings2.ReadSettings.setFullscreen(statusBarHidden);
        }
        mStatusBarHeight = this.statusBarHidden ? 0 : DisplayUtils.getStatusBarHeight();
    }

    public boolean useScrollBottomMargin() {
        // Stricter than the top rule: in simple mode this is true only when all three items are
        // shown, so one hidden item is enough to fall back to page padding.
        return !com.norveza.android.reader.settings2.ReadSettings.isReadViewSimpleMode()
                || (com.norveza.android.reader.settings2.ReadSettings.isShowName()
                && com.norveza.android.reader.settings2.ReadSettings.isShowTimeAndElectric()
                && com.norveza.android.reader.settings2.ReadSettings.isShowReadingProgress());
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }


    @Override
    public boolean isFullScreenSetting() {
        // Reads the persisted flag, whereas isFullScreen returns the in-memory field.
        return com.norveza.android.reader.settings2.ReadSettings.isPortraitOrientation();
    }

    /**
     * Returns true only when the requested value differs from both the stored flag and the
     * in-memory field. Example: stored false, field false, request true gives true and applies the
     * change; stored true and request true skips setFullScreen and returns false.
     */
    public boolean toggleFullScreen(boolean fullScreen, boolean needFlush) {
        boolean modelSpecific = false;
        boolean isPortrait = isFullScreenSetting();
        if (isPortrait != fullScreen) {
            if (this.fullScreen != fullScreen) {
                modelSpecific = true;
            }
            setFullScreen(fullScreen, needFlush);
        }
        return modelSpecific;
    }

    public void setFullScreen(boolean isFullScreen, boolean needFlush) {
        this.fullScreen = isFullScreen;
        if (needFlush) {
            com.norveza.android.reader.settings2.ReadSettings.setPortraitOrientation(isFullScreen);
        }
        // Here fullScreen is the field just assigned, so this runs when full screen is being
        // turned off and persisted; scroll mode is then moved to smooth and saved.
        if (needFlush && !fullScreen) {
            if (pageTurnMode == PageTurningMode.MODE_SCROLL.ordinal()) {
                pageTurnMode = PageTurningMode.MODE_SMOOTH.ordinal();
                com.norveza.android.reader.settings2.ReadSettings.setPageTurnMode(pageTurnMode);
            }
        }
    }

    public void setBookTextSize(int bookTextSize) {
        // Snaps the request to the nearest step. Example: minimum 20, step 2, request 25 gives (25
        // - 20) / 2 = 2.5, which rounds to 3, so the size becomes 26.
        int screenType = Math.round((bookTextSize - bookTextSizeMin) * 1.0f / bookTextSizeStep);
        this.bookTextSize = this.bookTextSizeMin + this.bookTextSizeStep * screenType;
        // Shares the snapped step index with DisplayUtils.
        DisplayUtils.cachedScreenType = screenType;
    }

    // 将正文字号由 px 换算为 dp，密度为 0 时返回 16
    public float getDensityScaledTextSize() {
        float density = DeviceUtils.getDensity(mContext.getApplicationContext());
        // Example: 48 px at density 3.0 gives 16.
        return density != 0 ? (float) bookTextSize / density : 16f;
    }

    public int getHeaderTextSize() {
        int styleIndex = com.norveza.android.reader.settings2.ReadSettings.getStyle();
        // The style index picks the factor in styleScales, so only 0 to 3 are valid and any other
        // index throws. Example: 50 px at style 0 gives 48 / 1.618 ≈ 29.67, which rounds to 30.
        return Math.round((getBookTextSizeInPx() - 2) / goldenRatio * styleScales[styleIndex]);
    }

    public int getFooterTextSize() {
        int styleIndex = com.norveza.android.reader.settings2.ReadSettings.getStyle();
        return Math.round((getBookTextSizeInPx() - 30) * goldenRatio * styleScales[styleIndex]);
    }

    public void setFontStyleIndex(int fontStyleIndex) {
        com.norveza.android.reader.settings2.ReadSettings.setTextTitleSize(fontStyleIndex);
    }

    public int getTitleTextSizeStep() {
        return titleTextSizeStep;
    }

    /**
     * Returns the resource offset only when not in full screen, not on a full-screen display and
     * the SDK check passes; otherwise 0.
     */
    private int computeScreenOffset() {
        if (!isFullScreen() && !NotchUtils.isFullScreenDisplay(mContext) &&
                AndroidVersion.isSdkAtLeast14()) {
            return (int) mContext.getResources().getDimension(R.dimen.screen_offset);
        }
        return 0;
    }

    public void loadTypeface() {
        if (!TextUtils.isEmpty(fontPath)) {
            String fontPathString;
            // A relative name is appended directly to the fonts directory with no separator added;
            // absolute paths are used as they are.
            if (!fontPath.startsWith(File.separator)) {
                String fontFileDir = ReaderConfig.getFontsDir();
                fontPathString = fontFileDir + fontPath;
            } else {
                fontPathString = fontPath;
            }

            try {
                // Throwable is caught so that a bad font file cannot end the caller; mTypeface
                // then keeps its previous typeface.
                mTypeface = Typeface.createFromFile(fontPathString);
            } catch (Throwable e) {
                // 字体加载失败时忽略
            }
        }
    }

    @Override
    public boolean isPageAnimationEnabled() {
        // Scroll mode always reports animation off, whatever flag is stored.
        if (getPageTurnMode() == PageTurningMode.MODE_SCROLL.ordinal()) {
            return false;
        }
        return pageAnimationEnabled;
    }

    public void setPageAnimationEnabled(boolean enabled) {
        pageAnimationEnabled = enabled;
        com.norveza.android.reader.settings2.ReadSettings.setVolumeEnabled(enabled);
    }

    public void saveScreenTimeout() {
        // Without permission to write system settings, nothing is read or saved.
        if (!WriteSettingsHelper.canWriteSettings(mContext)) {
            return;
        }
        // Zero means nothing is saved, so a second call keeps the first captured value until
        // restoreScreenTimeout clears it.
        if (savedScreenTimeout != 0) {
            // is saved.
            return;
        }
        try {
            // If reading fails, the field stays 0, so a later call tries again.
            savedScreenTimeout = SystemSettingsUtil
                    .getSystemInt(mContext.getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
            if (ReaderConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    public void restoreScreenTimeout() {
        if (!WriteSettingsHelper.canWriteSettings(mContext)) {
            return;
        }
        if (savedScreenTimeout != 0) {
            SystemSettingsUtil.putSystemInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, savedScreenTimeout);
            // Cleared after writing so that the next saveScreenTimeout captures a fresh value.
            savedScreenTimeout = 0;
        }
    }

    public void setScreenTimeout(int timeout) {
        if (!WriteSettingsHelper.canWriteSettings(mContext)) {
            return;
        }
        // -2 asks for the saved value; if nothing has been saved, 0 is written.
        if (timeout == -2) {
            // -2 表示使用保存的超时时间
            timeout = savedScreenTimeout;
        }
        SystemSettingsUtil.putSystemInt(mContext.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    /**
     * The mode is always updated in memory, and needFlush decides whether it is persisted and
     * whether it affects full screen.
     */
    public boolean setPageTurnMode(int pageTurnMode, boolean needFlush) {
        this.pageTurnMode = pageTurnMode;
        if (needFlush) {
            com.norveza.android.reader.settings2.ReadSettings.setPageTurnMode(pageTurnMode);
        }
        if (needFlush) {
            // Scroll mode needs full screen, so a persisted switch to scroll also turns full
            // screen on and stores that.
            if (pageTurnMode == PageTurningMode.MODE_SCROLL.ordinal()) {
                if (!fullScreen) {
                    fullScreen = true;
                    com.norveza.android.reader.settings2.ReadSettings.setPortraitOrientation(true);
                }
            }
        }
        // Always returns true.
        return true;
    }

    @Override
    public boolean isPageClickEnabled() {
        // Scroll mode always reports side-tap turning off, whatever flag is stored.
        if (getPageTurnMode() == PageTurningMode.MODE_SCROLL.ordinal()) {
            return false;
        }
        return pageClickEnabled;
    }

    public void setPageClickEnabled(boolean enabled) {
        pageClickEnabled = enabled;
        com.norveza.android.reader.settings2.ReadSettings.setClickSideTurnPage(pageClickEnabled);
    }

    @Override
    public void setFontPath(String fontPath) {
        // Computes whether the typeface changed before the field is overwritten.
        if (!TextUtils.isEmpty(this.fontPath) && !TextUtils.isEmpty(fontPath)) {
            typefaceChanged = !fontPath.equals(this.fontPath);
        } else if (TextUtils.isEmpty(this.fontPath) && !TextUtils.isEmpty(fontPath)) {
            typefaceChanged = true;
        } else if (!TextUtils.isEmpty(this.fontPath) && TextUtils.isEmpty(fontPath)) {
            typefaceChanged = true;
        }
        this.fontPath = fontPath;
        // The typeface is loaded from the new path before the path is persisted.
        loadTypeface();
        com.norveza.android.reader.settings2.ReadSettings.setTypeface(fontPath);
    }

    @Override
    public void setBackgroundPath(String backgroundPath) {
        com.norveza.android.reader.settings2.ReadSettings.setTypefaceProportion(backgroundPath);
    }

    public String getSavedFontName() {
        return com.norveza.android.reader.settings2.ReadSettings.getTypefaceProportion();
    }

    @Override
    public boolean isSeekbarControlChapter() {
        return com.norveza.android.reader.settings2.ReadSettings.isSeekbarControlChapter();
    }

    @Override
    public int getThemeIndex() {
        return com.norveza.android.reader.settings2.ReadSettings.getKeepScreenTime();
    }

    public void setColorIndex(int colorIndex) {
        com.norveza.android.reader.settings2.ReadSettings.setKeepScreenTime(colorIndex);
    }

    @Override
    public boolean isStatusBarHiddenPref() {
        return com.norveza.android.reader.settings2.ReadSettings.isFullscreen();
    }

    public void setParagraphSpacing(int paragraphSpace) {
        com.norveza.android.reader.settings2.ReadSettings.setTextSizePosition(paragraphSpace);
    }

    public int getFontSizeIndex() {
        // This index from the store drives getLineSpacing, getTitleTextSize and
        // computeBookTextSize.
        return com.norveza.android.reader.settings2.ReadSettings.getTextSizePosition(mContext);
    }

    public void setFontSizeIndex(int fontSizeIndex) {
        com.norveza.android.reader.settings2.ReadSettings.setTextSize(fontSizeIndex);
    }

    public void setVolumeKeyTurn(boolean noAnim) {
        com.norveza.android.reader.settings2.ReadSettings.setReadingProgressIsChapter(noAnim);
    }

    @Override
    public boolean isAutoBuy() {
        return com.norveza.android.reader.settings2.ReadSettings.isReadingProgressIsChapter();
    }

    @Override
    public int getFontSize() {
        return com.norveza.android.reader.settings2.ReadSettings.getStyle();
    }

    @Override
    public boolean isFullScreenPref() {
        return com.norveza.android.reader.settings2.ReadSettings.isReadViewSimpleMode();
    }

    @Override
    public boolean isLandscapeLock() {
        return com.norveza.android.reader.settings2.ReadSettings.isShowName();
    }

    @Override
    public boolean isPortraitLock() {
        return com.norveza.android.reader.settings2.ReadSettings.isShowTimeAndElectric();
    }

    @Override
    public boolean isTwoPageMode() {
        return com.norveza.android.reader.settings2.ReadSettings.isShowReadingProgress();
    }

    public float convertPixelToDp(int px) {
        return (px / DeviceUtils.getDensity(mContext.getApplicationContext())
                / getDensityScaledTextSize())
                * NotchUtils.getDisplayScale(mContext);
    }

    public int computeBookTextSize() {
        int fontSizeIndex = getFontSizeIndex();
        // Returns the size for the current index without changing the bookTextSize field.
        return bookTextSizeMin + fontSizeIndex * bookTextSizeStep;
    }

    public boolean selectPageTurnMode(int pageTurnMode, boolean needFlush) {
        // Passes straight to setPageTurnMode, including the full-screen coupling when needFlush is
        // true.
        return setPageTurnMode(pageTurnMode, needFlush);
    }

    public void setAutoBrightness(boolean auto) {
        com.norveza.android.reader.settings2.ReadSettings.setDefaultTextSizeFlag(auto);
    }

    public List<FontData> getFontList() {
        return null;
    }

}
