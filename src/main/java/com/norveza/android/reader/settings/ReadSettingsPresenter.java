/*
 * Connects the reader SDK's Reader with the app's stored reading settings. ReaderSettings values
 * are turned into ReaderParams, changed params are sent back through changeRenderParams, and a
 * SettingsViewStatus tracks which controls in the settings panel are enabled. The constructor
 * registers this object as a param observer, and onDestroy removes it. When a read view exists,
 * the constructor also creates a SmartSystemBarController whose events come back through this
 * class to the SettingsListener. Changes made on the settings screen arrive through
 * applyReadSettings, changeFontSize, applyCustomFont and setPageTurningMode. Subclasses can add to
 * params through the empty protected hooks.
 */
package com.norveza.android.reader.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ColorFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReadSettings;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.TextStyles.TextStyle;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view.ReadView;
import com.bravadex.android.readsdk.view.resize.ResizeHandler;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.talent.baseact.systembar.SmartSystemBarController;
import com.bravadex.android.talent.baseact.systembar.SmartSystemBarListener;
import com.bravadex.android.talent.baseact.systembar.SystemBarUtils;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.reader.bean.FontData;
import com.norveza.android.reader.bean.MoreReadSettingData;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.bean.SimpleModeSettingData;
import com.norveza.android.reader.book.BookDataModel;
import com.norveza.android.reader.book.BookReaderFactory;
import com.norveza.android.reader.contants.FontPathConfig;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.display.DisplayUtils;
import com.norveza.android.reader.display.FontUtils;
import com.norveza.android.reader.display.NotchUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements ParamsUpdatable to receive engine page-size updates, and SmartSystemBarListener to
 * pass system bar events on to the SettingsListener.
 */
public class ReadSettingsPresenter implements ParamsUpdatable, SmartSystemBarListener {

    /**
     * Static, so every instance shares one busy flag. Nothing in this class sets it except
     * markBusy; createRenderParams clears it once params are built.
     */
    private static AtomicBoolean sBusy = new AtomicBoolean(false);

    public static boolean isBusy() {
        return sBusy.get();
    }

    public static void markBusy() {
        sBusy.set(true);
    }

    public static void clearBusy() {
        sBusy.set(false);
    }

    @Override
    public void afterSetSystemUi() {
        if (callback != null) {
            callback.afterSetSystemUi();
        }
    }

    /**
     * Returns 0 while no callback is set.
     */
    @Override
    public int getSystemWindowInsetLeft() {
        if (callback != null) {
            return callback.getSystemWindowInsetLeft();
        }
        return 0;
    }

    private final ReaderSettings settings;
    private Context mContext;
    protected ReadBookInfo mReadBookInfo;
    private SettingsViewStatus settingViewStatus;
    private Reader mReader;
    /**
     * Run by layoutListener after a resize whenever cutout adaptation applies. A later
     * setPendingRunnable replaces it, and running it does not clear it.
     */
    private Runnable pendingRunnable;
    protected SmartSystemBarController systemBarController;
    private SettingsListener callback;
    /**
     * Reassigned on every applyReadSettings call, so it only describes the most recent call.
     */
    private boolean styleChanged;

    /**
     * Lets the host screen react to fullscreen, orientation and simple-mode changes, and supply
     * the system bar callbacks.
     */
    public interface SettingsListener {
        void onFullScreenChanged(boolean fullScreen);
        void onOrientationChanged();
        void onSimpleModeChanged();
        void afterSetSystemUi();
        int getSystemWindowInsetLeft();
    }

    /**
     * The read view's context is cast to Activity, so the read view must be hosted in one. Without
     * a read view, systemBarController stays null and every system bar method here does nothing.
     * Because the constructor registers this object as an observer, onDestroy has to be called to
     * unregister it.
     */
    public ReadSettingsPresenter(Context context, BookReaderFactory bookReaderFactory, Reader reader) {
        mContext = context;
        ReadView readView = reader.getReadView();
        if (readView != null) {
            systemBarController = new SmartSystemBarController((Activity) readView.getContext());
            systemBarController.setSmartSystemBarListener(this);
        }
        mReader = reader;
        mReader.registerParamObserver(this);

        settings = bookReaderFactory.createReaderSession(mReader);
        mReadBookInfo = bookReaderFactory.getBookInfo();

        settingViewStatus = new SettingsViewStatus();
        settingViewStatus.setTopType(SettingsViewStatus.TopType.TOP_TITLE);
    }

    protected Context getContext() {
        return mContext;
    }

    public void setCallback(SettingsListener callback) {
        this.callback = callback;
    }

    /**
     * Syncs the control states first, then disables chapter jumping and enables space style, then
     * applies orientation and system bars, and runs the subclass hook last.
     */
    public void init() {
        syncStatusFromSettings();
        setTitleVisible(false);
        setStatusVisible(true);

        applyOrientation();
        applySystemBars();

        prepareCustomSettings();
    }

    /**
     * Converts the stored mode to a PageTurningMode and passes its ordinal through toSdkPageMode
     * before telling the reader.
     */
    public void applyPageTurnMode() {
        if (mReader != null && settings != null) {
            PageTurningMode pageTurningMode = PageTurningMode.getPageTurningMode(settings.getPageTurnMode());
            mReader.changePageTurnMode(toSdkPageMode(pageTurningMode.ordinal()));
        }
    }

    public void onResume() {
        if (systemBarController != null) {
            systemBarController.onResume();
        }
    }

    public void onWindowFocusChanged() {
        if (systemBarController != null) {
            systemBarController.onWindowFocusChanged();
        }
    }

    public void onSizeChanged() {
        if (systemBarController != null) {
            systemBarController.onSizeChanged();
        }
    }

    /**
     * Requests landscape when settings are not fullscreen and portrait otherwise, casting the read
     * view's context to Activity.
     */
    private void applyOrientation() {
        if (mReader == null) {
            return;
        }
        ReadView readView = mReader.getReadView();
        if (readView == null) {
            return;
        }
        Context context = readView.getContext();
        if (!settings.isFullScreen()) {
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * In multi-window mode the status bar is shown whatever the saved preference says. The chosen
     * value is stored, and then passed to the bar controller with the fullscreen flag.
     */
    private void applySystemBars() {
        boolean statusBarHidden;
        if (DisplayUtils.isInMultiWindow(mContext)) {
            statusBarHidden = false;
        } else {
            statusBarHidden = settings.isStatusBarHiddenPref();
        }
        settings.setStatusBarHidden(statusBarHidden, false);

        if (systemBarController != null) {
            systemBarController.setScreenProperties(statusBarHidden, settings.isFullScreen());
        }
    }

    public void setShowCover(View showCoverView, boolean y, boolean immerseEnabled, boolean hideNavigationBar) {
        if (systemBarController != null) {
            systemBarController.setShowCover(showCoverView, y, immerseEnabled, hideNavigationBar);
        }
    }

    /**
     * Stores the task that layoutListener runs after a notch resize.
     */
    public void setPendingRunnable(Runnable runnable) {
        pendingRunnable = runnable;
    }

    /**
     * Stores size, then derives the font size index and the title size from it. For example, a
     * title minimum of 10 and a step of 2 with size 3 give 16. It resyncs the controls, recomputes
     * the line spacing ratio and the title size on the live params, and submits them. A failed
     * submit is only printed, and the panel status is refreshed either way.
     */
    public void changeFontSize(int size) {
        settings.setParagraphSpacing(size);
        int pageLine = settings.computeBookTextSize();
        settings.setFontSizeIndex(pageLine);
        settings.setFontStyleIndex(
                settings.getTitleTextSizeMin()
                        + size * settings.getTitleTextSizeStep());
        syncStatusFromSettings();

        ReaderParams readerParams = mReader.getRenderParams();
        ReaderParams.ParagraphStyle paragraphStyle = readerParams.getParagraphStyle();
        if (paragraphStyle != null) {
            paragraphStyle.setLineSpacing(settings.getTitleTextSize()
                    * NotchUtils.getDisplayScale(mContext) / settings.getBookTextSizeInPx());
        }
        applyTheme(readerParams);
        try {
            mReader.changeRenderParams(readerParams);
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
        refreshStatus(true);
    }

    /**
     * With false, space style and the text size and style controls are all disabled. With true,
     * space style is enabled and the other controls are recomputed from settings.
     */
    public void refreshStatus(boolean updateStatus) {
        settingViewStatus.setChangeSpaceStyleEnable(updateStatus);
        if (updateStatus) {
            syncStatusFromSettings();
        } else {
            settingViewStatus.setIncreaseTextSizeEnable(updateStatus);
            settingViewStatus.setReduceTextSizeEnable(updateStatus);
            settingViewStatus.setTextStyleEnable(updateStatus);
        }
    }

    /**
     * prepareCustomSettings runs before applyExtraParams so a subclass can prepare state that the
     * hook then uses. Every page is redrawn even if the SDK rejects the params.
     */
    public void reloadRenderParams() {
        ReaderParams params = mReader.getRenderParams();
        prepareCustomSettings();
        applyExtraParams(params);
        try {
            mReader.changeRenderParams(params);
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
        mReader.updateAllPageContent();
    }

    /**
     * The font size index runs from 0 to 36. At 0 only reduce is disabled, at 36 only increase is
     * disabled, and an index such as 5 enables both.
     */
    public void syncStatusFromSettings() {
        int fontSizeLevel = settings.getFontSizeIndex();
        if (fontSizeLevel <= 0) {
            settingViewStatus.setReduceTextSizeEnable(false);
        } else {
            settingViewStatus.setReduceTextSizeEnable(true);
        }

        if (fontSizeLevel >= 36) {
            settingViewStatus.setIncreaseTextSizeEnable(false);
        } else {
            settingViewStatus.setIncreaseTextSizeEnable(true);
        }

        settings.setAutoBrightness(fontSizeLevel != DisplayUtils.getScreenType(mContext));

        settingViewStatus.setTextStyleEnable(fontSizeLevel != DisplayUtils.getScreenType(mContext));
    }

    public void setTitleVisible(boolean visible) {
        settingViewStatus.setJumpChapterEnable(visible);
    }

    public void setStatusVisible(boolean visible) {
        settingViewStatus.setChangeSpaceStyleEnable(visible);
    }

    /**
     * Builds a fresh params object from defaults and settings. The paragraph style must be set
     * before applyOrientationParams, because applyCutoutInsets adds the cutout inset to its fixed
     * top margin. For example, at density 2 with a cached 60px status bar, the inset is 30dp and
     * the margin is the 20dp value converted to px plus 30.
     */
    public ReaderParams createRenderParams() {
        ReaderParams readerParams = new ReaderParams();

        ReaderParams.ParagraphStyle paragraphStyle = new ReaderParams.ParagraphStyle();
        paragraphStyle.setParagraphSpacing(0f);
        paragraphStyle.setTextStyle(
                TextStyle.ALIGN_CENTER | TextStyle.ALIGN_JUSTIFY | TextStyle.BOLD);
        paragraphStyle.setLineSpacing(settings.getTitleTextSize()
                * NotchUtils.getDisplayScale(mContext) / settings.getBookTextSizeInPx());
        paragraphStyle.setFixedTopMarginPx(DeviceUtils.dip2px(mContext, 20));
        readerParams.setParagraphStyle(paragraphStyle);
        readerParams.setTopMargin(5);
        readerParams.setBottomMargin(20);

        // The font list's paths are added after applyFontSettings, so they come after the mono
        // font files.
        applyFontSettings(readerParams);

        List<FontData> fontList = settings.getFontList();
        if (fontList != null) {
            for (FontData data : fontList) {
                readerParams.addSystemFontPath(data.getFontPath());
            }
        }

        applyLayoutMode(readerParams);
        applyOrientationParams(readerParams);
        applyMargins(readerParams);
        applyTheme(readerParams);
        applyExtraParams(readerParams);
        applyParagraphSpacing(readerParams);

        // The shared busy flag is cleared only after every apply step has run.
        clearBusy();
        return readerParams;
    }

    /**
     * Sets the left icon width and height as ratios of the header and footer sizes to the resolved
     * content text size in px. For example, header 36 and content 24 give 36/24 + 1 = 2.5, and
     * footer 18 gives 0.75.
     */
    private void applyParagraphSpacing(ReaderParams readerParams) {
        int fontSize = DeviceUtils.dip2px(mContext, settings.getDensityScaledTextSize());

        fontSize = com.norveza.android.reader.settings2.ReadSettings.resolveTextSizePixels(mContext, fontSize);

        float titleTextSize = settings.getHeaderTextSize() * 1f;
        float contentTextSize = fontSize * 1f;
        readerParams.setLeftIconWidth(titleTextSize / contentTextSize + 1);

        float footerTextSize = settings.getFooterTextSize() * 1f;
        readerParams.setLeftIconHeight(footerTextSize / contentTextSize);
    }

    public ResizeHandler getLayoutListener() {
        return layoutListener;
    }

    // Re-applies the system bars and cutout insets when the read view is resized on a notched screen.
    private final ResizeHandler layoutListener = new ResizeHandler() {
        @Override
        public boolean onResize(int left, int top, int right, int bottom) {
            if (settings == null) {
                return false;
            }
            int statusBarHeight = CommonUtils.getStatusBarHeight(mContext);
            boolean needAdapter = CutoutScreenManager.isNeedAdapter(mContext)
                    && settings.isStatusBarHidden() && settings.isFullScreen();
            if (needAdapter) {
                int heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
                int actualHeight = heightPixels - top;
                boolean flag1 = actualHeight == statusBarHeight;
                int navigationBarHeight = NotchUtils.getNavigationBarHeight(mContext);
                boolean flag2 = navigationBarHeight > 0
                        && heightPixels - top == statusBarHeight - navigationBarHeight;
                boolean specialDevice = NotchUtils.isSpecialDevice(mContext);
                if (flag1 || flag2 || specialDevice) {
                    // Marked before setFullScreen computes its argument, so isAdapterDone already
                    // reflects this adaptation.
                    NotchUtils.markAdapterDone();
                    if (mContext instanceof Activity) {
                        SystemBarUtils.showSystemBar(((Activity) mContext).getWindow());
                    }
                    NotchUtils.setFullScreen((Activity) mContext, !(settings.isStatusBarHidden() && !NotchUtils.isAdapterDone()));
                    refreshRenderParams();
                }
                // Runs whenever adaptation applies, even if none of the three conditions matched.
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                }
            }
            return false;
        }
    };

    /**
     * The default pair's family is applied only when its font path is non-empty. The saved font
     * name is parsed as the font scale. A saved font path that does not start with the separator
     * is resolved against the fonts directory; for example, kai.ttf becomes the fonts directory
     * plus kai.ttf. An empty saved path falls back to the default pair's path.
     */
    private void applyFontSettings(ReaderParams readerParams) {
        Pair<String, String> fontPair = FontUtils.loadFontPair(settings);
        if (!TextUtils.isEmpty(fontPair.first)) {
            readerParams.addExtraFontPath(fontPair.first);
            if (!TextUtils.isEmpty(fontPair.second)) {
                readerParams.setFontFamily(fontPair.second);
            }
        }

        readerParams.setFontScale(FontUtils.parseFloatSafe(settings.getSavedFontName()));

        for (int i = 0; i < FontPathConfig.monoFontFiles.length; i++) {
            readerParams.addSystemFontPath(FontPathConfig.monoFontFiles[i]);
        }

        String fontPath = settings.getFontPath();
        if (!TextUtils.isEmpty(fontPath)) {
            if (!fontPath.startsWith(File.separator)) {
                fontPath = ReaderConfig.getFontsDir() + fontPath;
            }
            readerParams.setFontPath(fontPath);
        } else {
            readerParams.setFontPath(fontPair.first);
        }

        readerParams.setStartPage(0);
    }

    /**
     * Reads params from the engine wrapper instead of getRenderParams, and reapplies only the
     * cutout insets.
     */
    private void refreshRenderParams() {
        if (mReader == null) {
            return;
        }
        ReaderParams params = mReader.getEngineWrapper().getRenderParams();

        applyCutoutInsets(params);
        try {
            mReader.changeRenderParams(params);
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
    }

    private void applyLayoutMode(ReaderParams readerParams) {
        // Two columns when isAutoBuy is true, otherwise one. applyReadSettings uses the same rule
        // when the lock orientation option changes.
        readerParams.setColumnCount(settings.isAutoBuy() ? 2 : 1);
    }

    private void applyOrientationParams(ReaderParams readerParams) {
        // Title mode 1 in fullscreen and 2 otherwise. The cutout insets follow because they also
        // depend on fullscreen.
        readerParams.setTitleMode(settings.isFullScreen() ? 1 : 2);
        applyCutoutInsets(readerParams);
    }

    private void applyTheme(ReaderParams readerParams) {
        int pageLine = settings.computeBookTextSize();
        readerParams.setTitleSize(settings.convertPixelToDp(pageLine));
    }

    /**
     * The inset is the cached status bar height only when the status bar is hidden and the screen
     * needs adaptation; otherwise it is 0. Converted to dp, it goes into horizontal padding and
     * the paragraph top margin in fullscreen, and into vertical padding otherwise. A zero density
     * leaves the params untouched.
     */
    public void applyCutoutInsets(ReaderParams readerParams) {
        int totalPx;
        if (settings.isStatusBarHidden() && CutoutScreenManager.isNeedAdapter(mContext)) {
            totalPx = NotchUtils.getCachedStatusBarHeight();
        } else {
            totalPx = 0;
        }

        float density = DeviceUtils.getDensity(mContext);

        if (!CommonUtils.isFloatEqual(density, 0f)) {
            if (settings.isFullScreen()) {
                float dp = totalPx / density;
                readerParams.setHorizontalPadding(dp);
                readerParams.setVerticalPadding(0f);
                ReaderParams.ParagraphStyle paragraphStyle = readerParams.getParagraphStyle();
                if (paragraphStyle != null) {
                    paragraphStyle.setFixedTopMarginPx(DeviceUtils.dip2px(mContext, 20) + (int)dp);
                }
            } else {
                readerParams.setVerticalPadding(totalPx / density);
                readerParams.setHorizontalPadding(0f);
            }
        }
    }

    /**
     * Builds new SDK read settings with fixed flags and margins each time. The default font size
     * is the density-scaled text size truncated to int.
     */
    public ReadSettings createReadConfig() {
        return new ReadSettings.Builder()
                .setCacheDir(ReaderConfig.getSourceDir())
                .setFontDir(ReaderConfig.getCacheDir())
                .setDefaultFontSize((int) settings.getDensityScaledTextSize())
                .setEnablePageFlip(false)
                .setEnableAnimation(true)
                .setEnableSelection(true)
                .setPaddingRatio(0.81f)
                .setRightMarginPx(2)
                .setBottomMarginPx(100)
                .setMaxCharsPerLine(1, 19)
                .build();
    }

    public ReaderSettings getSettings() {
        return settings;
    }

    public SettingsViewStatus getSettingViewStatus() {
        if (settingViewStatus != null) {
            return settingViewStatus;
        }
        return null;
    }

    public void setPageTurningMode(PageTurningMode mode) {
        setPageTurningMode(mode, true);
    }

    /**
     * A null mode falls back to the stored one. The reader is told only when selectPageTurnMode
     * reports that the selection changed.
     */
    public void setPageTurningMode(PageTurningMode mode, boolean switchSetting) {
        if (mode == null) {
            mode = PageTurningMode.getPageTurningMode(settings.getPageTurnMode());
        }
        int sdkMode = toSdkPageMode(mode.ordinal());
        boolean changed = settings.selectPageTurnMode(mode.ordinal(), switchSetting);
        if (changed) {
            mReader.changePageTurnMode(sdkMode);
        }
    }

    // Maps the app's page turning mode to the reader SDK's mode id.
    private int toSdkPageMode(int mode) {
        // For example, MODE_SCROLL maps to 5, and any ordinal not listed maps to 4.
        return mode == PageTurningMode.MODE_FADE_IN_OUT.ordinal() ? 3
                : mode == PageTurningMode.MODE_SIMULATION.ordinal() ? 1
                : mode == PageTurningMode.MODE_SCROLL.ordinal() ? 5
                : mode == PageTurningMode.MODE_NO_EFFECT.ordinal() ? 2
                : 4;
    }

    /**
     * Fails only when newPath is non-empty and no file exists there. An empty newPath reverts to
     * the default pair's font, overridden by the saved font path (just set to savedValue) after
     * resolving it against the fonts directory. The font scale is parsed from the fontPath
     * argument. It returns true only if the SDK accepts the params.
     */
    public boolean applyCustomFont(String newPath, String savedValue, String fontPath) {
        File file = new File(newPath);
        String fullPath = newPath;
        if (!(!TextUtils.isEmpty(newPath) && file.exists() || TextUtils.isEmpty(newPath))) {
            return false;
        } else {
            settings.setFontPath(savedValue);
            settings.setBackgroundPath(fontPath);

            String defaultFontFamily = "";
            if (TextUtils.isEmpty(newPath)) {
                Pair<String, String> fontPair = FontUtils.loadFontPair(settings);
                if (!TextUtils.isEmpty(fontPair.first)) {
                    fullPath = fontPair.first;
                    defaultFontFamily = fontPair.second;
                }
                String savedFontPath = settings.getFontPath();
                if (!TextUtils.isEmpty(savedFontPath)) {
                    if (!savedFontPath.startsWith(File.separator)) {
                        savedFontPath = ReaderConfig.getFontsDir() + savedFontPath;
                    }
                    fullPath = savedFontPath;
                }
            }

            ReaderParams params = mReader.getRenderParams();
            params.setFontPath(fullPath);
            params.setFontScale(FontUtils.parseFloatSafe(fontPath));
            params.setFontName(savedValue);

            if (!TextUtils.isEmpty(defaultFontFamily)) {
                params.setFontFamily(defaultFontFamily);
            }

            try {
                mReader.changeRenderParams(params);
                return true;
            } catch (ReadSdkException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * The params are updated before the Activity orientation and bar controller change. The
     * subclass page-size hook runs before the data model is notified.
     */
    private void onOrientationSwitched(BookDataModel dataModel, ReaderParams params) {
        applyOrientationParams(params);
        applyOrientation();

        if (systemBarController != null) {
            systemBarController.setScreenProperties(settings.isStatusBarHidden(), settings.isFullScreen());
        }

        onPageSizeChanged(params);

        dataModel.onOrientationChanged();
    }

    /**
     * Compares each option with current settings and applies the differences to one params object,
     * which is submitted once and only if something changed. Fullscreen follows the inverse of the
     * show-title option, and the orientation callback fires only when the toggle reports a change.
     */
    public void applyReadSettings(BookDataModel dataModel, MoreReadSettingData data) {
        boolean changed = false;
        ReaderParams params = mReader.getRenderParams();

        if (settings.toggleFullScreen(!data.isShowTitle(), true)) {
            changed = true;

            onOrientationSwitched(dataModel, params);
            if (callback != null) {
                callback.onOrientationChanged();
            }
        }

        if (data.isLockOrientation() != settings.isAutoBuy()) {
            changed = true;
            settings.setVolumeKeyTurn(data.isLockOrientation());
            params.setColumnCount(settings.isAutoBuy() ? 2 : 1);
        }

        // The keep screen on option only writes a stored setting and leaves params alone, so it
        // does not mark changed.
        if (data.isKeepScreenOn() != settings.isSeekbarControlChapter()) {
            com.norveza.android.reader.settings2.ReadSettings.setSeekbarControlChapter(data.isKeepScreenOn());
        }

        styleChanged = data.getBrightness() != com.norveza.android.reader.settings2.ReadSettings.getStyle();
        if (styleChanged) {
            com.norveza.android.reader.settings2.ReadSettings.setStyle(data.getBrightness());
            applyParagraphSpacing(params);
            changed = true;
        }

        // The stored preference holds the opposite of isHideStatusBar, so equal values mean the
        // user changed it. For example, preference true and isHideStatusBar true store false.
        if (data.isHideStatusBar() == settings.isStatusBarHiddenPref()) {
            changed = true;
            settings.setStatusBarHidden(!data.isHideStatusBar(), true);
            applyCutoutInsets(params);

            boolean statusBarHidden = settings.isStatusBarHidden();

            if (systemBarController != null) {
                systemBarController.setScreenProperties(statusBarHidden, settings.isFullScreen());
            }
            applySystemBars();
            if (callback != null) {
                callback.onFullScreenChanged(statusBarHidden);
            }
        }

        if (applySimpleMode(data.getSimpleModeSetting())) {
            changed = true;
            applyMargins(params);
            if (callback != null) {
                callback.onSimpleModeChanged();
            }
        }

        if (changed) {
            try {
                mReader.changeRenderParams(params);
            } catch (ReadSdkException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares four flags with the stored settings, writes each one that differs, and returns true
     * if any differed. Null data changes nothing and returns false.
     */
    private boolean applySimpleMode(SimpleModeSettingData data) {
        if (data == null) {
            return false;
        }
        boolean changed = false;
        boolean autoScroll = data.isAutoScroll();
        boolean flag = com.norveza.android.reader.settings2.ReadSettings.isReadViewSimpleMode() != autoScroll;
        changed |= flag;
        if (flag) {
            com.norveza.android.reader.settings2.ReadSettings.setReadViewSimpleMode(autoScroll);
        }

        boolean showCatalog = data.isShowCatalog();
        flag = com.norveza.android.reader.settings2.ReadSettings.isShowName() != showCatalog;
        changed |= flag;
        if (flag) {
            com.norveza.android.reader.settings2.ReadSettings.setShowName(showCatalog);
        }

        boolean showTime = data.isShowTime();
        flag = com.norveza.android.reader.settings2.ReadSettings.isShowTimeAndElectric() != showTime;
        changed |= flag;
        if (flag) {
            com.norveza.android.reader.settings2.ReadSettings.setShowTimeAndElectric(showTime);
        }

        boolean showBattery = data.isShowBattery();
        flag = com.norveza.android.reader.settings2.ReadSettings.isShowReadingProgress() != showBattery;
        changed |= flag;
        if (flag) {
            com.norveza.android.reader.settings2.ReadSettings.setShowReadingProgress(showBattery);
        }

        return changed;
    }

    /**
     * Converts the top and bottom margins from px to dp and uses them as the left and right
     * content padding. For example, 48px at density 3 gives 16. A zero density gives 0.
     */
    private void applyMargins(ReaderParams params) {
        float density = DeviceUtils.getDensity(mContext);
        float leftMargin = 0f;
        if (!CommonUtils.isFloatEqual(density, 0f)) {
            leftMargin = settings.getTopMargin() / density;
        }
        float topMargin = 0f;
        if (!CommonUtils.isFloatEqual(density, 0f)) {
            topMargin = settings.getBottomMargin() / density;
        }
        params.setContentPaddingLeft(leftMargin);
        params.setContentPaddingRight(topMargin);
    }

    /**
     * The last page size seen from the engine. Both start at 0, so the first update with a
     * non-zero size goes through.
     */
    private int lastPageWidth;
    private int lastPageHeight;

    /**
     * Ignores updates that keep the same page size. Otherwise the subclass hook adjusts the
     * reader's current params, not engParams, and they are resubmitted.
     */
    @Override
    public void updateParams(ReaderParams engParams) {
        int pageWidth = engParams.getPageWidth();
        int pageHeight = engParams.getPageHeight();
        if (lastPageWidth == pageWidth && lastPageHeight == pageHeight) {
            return;
        }
        lastPageWidth = pageWidth;
        lastPageHeight = pageHeight;
        ReaderParams params = mReader.getRenderParams();
        onPageSizeChanged(params);
        try {
            mReader.changeRenderParams(params);
        } catch (ReadSdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the param observer is removed; the system bar controller is left as it is.
     */
    public void onDestroy() {
        mReader.unregisterParamObserver(this);
    }

    public boolean isNavBarShown() {
        return systemBarController != null && systemBarController.isNavBarShown();
    }

    /**
     * Empty hooks that subclasses can override. They run from createRenderParams and
     * reloadRenderParams, from page size changes, and from init.
     */
    protected void applyExtraParams(ReaderParams readerParams) {}

    protected void onPageSizeChanged(ReaderParams engParams) {}

    protected void prepareCustomSettings() {}

    /**
     * No color filter by default.
     */
    public ColorFilter getCoverColorFilter() {
        return null;
    }

}
