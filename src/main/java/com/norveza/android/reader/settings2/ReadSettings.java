/*
 * Static accessors for reader preferences, all kept in the "booksettings" preferences file through
 * SharedPrefsUtils. Each setting is one key, and each getter passes a default to SharedPrefsUtils.
 * Most setters go through saveInt, saveString or saveBoolean, which fix the file name. Text size
 * is kept as a position on a scale built from two dimension resources, a minimum and a step, and
 * is converted to and from pixels. Nothing is cached, so each getter reads storage again.
 */
package com.norveza.android.reader.settings2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.android.reader.R;
import com.norveza.android.reader.contants.PageTurningMode;

/**
 * 描述:阅读配置参数
 */
public class ReadSettings {
    /**
     * The default is the ordinal of MODE_SMOOTH, so reordering the PageTurningMode constants
     * changes which mode this default selects.
     */
    private static final int defaultPageTurnMode = PageTurningMode.MODE_SMOOTH.ordinal(); //翻页模式默认为平移模式

    //获取字体类型
    public static String getTypeface() {
        // Falls back to null when no typeface was saved.
        return SharedPrefsUtils.getString2("booksettings", "typeface_select", null);
    }

    //设置字体类型
    public static void setTypeface(String typefacePath) {
        saveString("typeface_select", typefacePath);
    }

    //获取字体类型因子
    public static String getTypefaceProportion() {
        // Unlike getTypeface, this falls back to an empty string.
        return SharedPrefsUtils.getString2("booksettings", "typeface_proportion", "");
    }

    //设置字体类型因子
    public static void setTypefaceProportion(String vlaue) {
        saveString("typeface_proportion", vlaue);
    }

    /**
     * 没有设置,则使用按屏幕类型得到的默认值
     */
    public static int getTextSizePosition(Context context) {
        int screenType = com.norveza.android.reader.display.DisplayUtils.getScreenType(context);
        // The screen type value itself is passed as the default, so it stands in directly as a
        // size position when none was saved.
        return SharedPrefsUtils.getInt2("booksettings", "sizeposition", screenType);
    }

    /**
     * 判断字体大小位置是否已经设置过
     */
    public static boolean hasTextSizePosition() {
        return SharedPrefsUtils.hasKey("booksettings", "sizeposition");
    }

    public static void setTextSizePosition(int position) {
        saveInt("sizeposition", position);
    }

    /**
     * Multiplies the given size by display density, rounds by adding 0.5 and truncating, then
     * counts whole steps above the minimum. Example: size 16 at density 2, with minimum 24 and
     * step 4, gives 16*2+0.5 = 32.5, truncated to 32, and (32-24)/4 = 2. A result below the
     * minimum gives a position of 0 or less, because integer division truncates toward zero.
     */
    public static void setTextSizeFromPixels(Context context, int sizePxFromProvider) {
        Resources resources = context.getResources();
        int textSizeMin = resources.getDimensionPixelSize(R.dimen.bookcontent_text_size_min);
        int sizeGap = resources.getDimensionPixelSize(R.dimen.bookcontent_text_size_change);
        int density = (int) (sizePxFromProvider * com.bravadex.android.utils.DisplayUtils.getDensity(context) + 0.5f);
        int sizePosition = (density - textSizeMin) / sizeGap;
        ReadSettings.setTextSizePosition(sizePosition);
    }

    //获取样式
    public static int getStyle() {
        // Style falls back to 2 when unset.
        return SharedPrefsUtils.getInt2("booksettings", "style", 2);
    }

    //设置样式
    public static void setStyle(int p) {
        saveInt("style", p);
    }

    public static void setTextSize(int level) {
        saveInt("textsize", level);
    }

    /**
     * Reverses setTextSizeFromPixels as minimum + position*step; minimum 24, step 4 and position 2
     * give 32. defaultTextSize is returned only when no position was ever saved, so the
     * screen-type default inside getTextSizePosition is not used on this path.
     */
    public static int resolveTextSizePixels(Context context, int defaultTextSize) {
        if (hasTextSizePosition()) {
            int textSizePosition = getTextSizePosition(context);
            Resources resources = context.getResources();
            int textSizeMin = resources.getDimensionPixelSize(R.dimen.bookcontent_text_size_min);
            int sizeGap = resources.getDimensionPixelSize(R.dimen.bookcontent_text_size_change);
            return textSizeMin + textSizePosition * sizeGap;
        } else {
            return defaultTextSize;
        }
    }


    public static void setTextTitleSize(int level) {
        saveInt("texttitlesize", level);
    }


    public static void setPageTurnMode(int mode) {
        saveInt("pageturnmode", mode);
    }

    public static void setAutoPageTurning(int autoPageTurning) {
        saveInt("autopageturning", autoPageTurning);
    }

    /**
     * 获取自动翻页设置
     */
    public static int getAutoPageTurning() {
        // Auto page turning falls back to 0.
        return SharedPrefsUtils.getInt2("booksettings", "autopageturning", 0);
    }

    public static int getPageTurnMode() {
        return SharedPrefsUtils.getInt2("booksettings", "pageturnmode", defaultPageTurnMode);
    }

    //阅读界面简洁模式
    public static boolean isReadViewSimpleMode() {
        return SharedPrefsUtils.getBoolean2("booksettings", "readviewsimplemode", false);
    }

    public static void setReadViewSimpleMode(boolean isVolumeEnabled) {
        saveBoolean("readviewsimplemode", isVolumeEnabled);
    }


    /**
     * 是否默认的字体大小
     */
    public static void setDefaultTextSizeFlag(boolean flag) {
        saveBoolean("isDefaultTextSize", flag);
    }


    /**
     * @param isFullscreen true 全屏，false 非全屏
     */
    public static void setFullscreen(boolean isFullscreen) {
        saveBoolean("isfullscreen", isFullscreen);
    }

    /**
     * 获取是否全屏
     *
     * @return true 全屏，false 非全屏
     */
    public static boolean isFullscreen() {

        // Full screen falls back to true, while the name, time-and-battery and progress flags
        // below fall back to false.
        return SharedPrefsUtils.getBoolean2("booksettings", "isfullscreen", true);
    }


    public static void setShowName(boolean isShowName) {
        saveBoolean("mIsReadShowName", isShowName);
    }

    public static boolean isShowName() {

        return SharedPrefsUtils.getBoolean2("booksettings", "mIsReadShowName", false);
    }

    public static void setShowTimeAndElectric(boolean isShowTimeAndElectric) {
        saveBoolean("mIsShowTimeAndElectric", isShowTimeAndElectric);
    }

    public static boolean isShowTimeAndElectric() {

        return SharedPrefsUtils.getBoolean2("booksettings", "mIsShowTimeAndElectric", false);
    }

    public static void setShowReadingProgress(boolean isShowReadingProgress) {
        saveBoolean("mIsShowReadingProgress", isShowReadingProgress);
    }

    public static boolean isShowReadingProgress() {

        return SharedPrefsUtils.getBoolean2("booksettings", "mIsShowReadingProgress", false);
    }

    /**
     * 设置是否是竖屏
     *
     * @param isPortrait true 竖屏，false 横屏
     */
    public static void setPortraitOrientation(boolean isPortrait) {
        saveBoolean("screenOrientation_portrait", isPortrait);
    }

    /**
     * 是否是竖屏
     *
     * @return true 竖屏，false 横屏
     */
    public static boolean isPortraitOrientation() {
        // Portrait falls back to true.
        return SharedPrefsUtils.getBoolean2("booksettings", "screenOrientation_portrait", true);
    }


    //是否可以通过音量键翻页
    public static void setVolumeEnabled(boolean isVolumeEnabled) {
        saveBoolean("isvolumeenabled", isVolumeEnabled);
    }

    //是否允许音量翻页
    public static boolean isVolumeEnabled() {
        // Volume-key turning falls back to true and side-tap turning to false.
        return SharedPrefsUtils.getBoolean2("booksettings", "isvolumeenabled", true);
    }

    //是否允许点击侧边翻页
    public static void setClickSideTurnPage(boolean isClickSideTurnPage) {
        saveBoolean("clickSideturnpage", isClickSideTurnPage);
    }

    /**
     * 是否允许点击侧边翻页
     */
    public static boolean isClickSideTurnPage() {
        return SharedPrefsUtils.getBoolean2("booksettings", "clickSideturnpage", false);
    }

    public static void setKeepScreenTime(int ms) {
        saveInt("keepscreentime", ms);
    }

    public static int getKeepScreenTime() {
        // The fallback is 300000 ms below Android M and -2 from M onward.
        int defscreentime = 300000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defscreentime = -2;
        }
        return SharedPrefsUtils.getInt2("booksettings", "keepscreentime", defscreentime);
    }

    public static void setAutoSpeed(int speed) {
        saveInt("autoSpeed", speed);
    }

    public static int getAutoSpeed() {
        // Auto speed falls back to 6.
        return SharedPrefsUtils.getInt2("booksettings", "autoSpeed", 6);
    }

    /**
     * These helpers are the one place the file name is supplied for most setters; the
     * keep-screen-tip, progress and seekbar setters call SharedPrefsUtils with the same file name
     * directly.
     */
    private static void saveInt(String key, int value) {
        SharedPrefsUtils.putInt("booksettings", key, value);
    }

    private static void saveString(String key, String value) {
        SharedPrefsUtils.putString("booksettings", key, value);
    }

    private static void saveBoolean(String key, boolean value) {
        SharedPrefsUtils.putBoolean("booksettings", key, value);
    }

    //是否显示对保持屏幕时间的提示
    public static boolean isKeepScreenTimeTips() {
        // The keep-screen tip falls back to true, so it counts as showing until it is turned off.
        return SharedPrefsUtils.getBoolean2("booksettings", "keepscreentimetips", true);
    }

    //设置保持屏幕提示状态
    public static void setKeepScreenTimeTips(boolean show) {
        SharedPrefsUtils.putBoolean("booksettings", "keepscreentimetips", show);
    }

    /**
     * 获取阅读页面进度条是否按章节显示
     */
    public static boolean isReadingProgressIsChapter() {
        // Both chapter-based progress and seekbar chapter control fall back to false.
        return SharedPrefsUtils.getBoolean2("booksettings", "readingprogressischapter", false);
    }

    public static void setReadingProgressIsChapter(boolean readingProgressIsChapter) {
        SharedPrefsUtils.putBoolean("booksettings", "readingprogressischapter", readingProgressIsChapter);
    }

    //是否拖动进度条控制章节,默认不控制
    public static boolean isSeekbarControlChapter() {
        return SharedPrefsUtils.getBoolean2("booksettings", "isseekbarcontrolchapter", false);
    }

    /**
     * 修改拖动进度条控制章节状态
     *
     * @param isSeekbarControlChapter true 拖动进度条控制章节
     */
    public static void setSeekbarControlChapter(boolean isSeekbarControlChapter) {
        SharedPrefsUtils.putBoolean("booksettings", "isseekbarcontrolchapter", isSeekbarControlChapter);
    }
}
