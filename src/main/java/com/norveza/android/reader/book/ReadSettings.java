/*
 * Declares the display settings a reader queries: text size, font and spacing, theme, screen and
 * orientation locks, two-page and page-turn modes and animation, along with setters for font and
 * background paths.
 */
package com.norveza.android.reader.book;

public interface ReadSettings {

    boolean isAutoBuy();

    int getFontSize();

    boolean isSeekbarControlChapter();

    boolean isFullScreen();

    int getBookTextSizeInPx();

    int getLineSpacing();

    boolean isStatusBarHidden();

    boolean isFullScreenPref();

    String getFontPath();

    int getThemeIndex();

    boolean isPageClickEnabled();

    boolean isStatusBarHiddenPref();

    boolean isPageAnimationEnabled();

    boolean isFullScreenSetting();

    boolean isLandscapeLock();

    boolean isPortraitLock();

    boolean isTwoPageMode();

    int getPageTurnMode();

    void setFontPath(String path);

    void setBackgroundPath(String path);

}
