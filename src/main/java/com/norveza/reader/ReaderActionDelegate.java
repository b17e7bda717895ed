/*
 * Implements the reader page controller by forwarding most calls to the reader presenter, the
 * shared Reader, the settings presenter or the activity, and adds the auto page-turn logic itself.
 * Hiding the system bars starts auto-turn: it switches to cover mode, starts an animator at the
 * stored speed level and keeps it in autoTurnAnimator. The autoTurnCallback stops auto-turn when
 * the animation ends and reports progress to the presenter. Speed changes move a stored level
 * between 1 and 10 and map it into autoTurnSpeeds. Catalog and progress helpers turn a 0..1
 * progress value into catalog indexes and names.
 */
package com.norveza.reader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.extension.anim.AutoTurnAnimation;
import com.bravadex.android.readsdk.extension.animation.PageAnimation;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.norveza.android.reader.bean.CatalogInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.ReadSettings;
import com.norveza.android.reader.contants.PageTurningMode;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.android.reader.settings.ReadSettingsPresenter;
import com.norveza.android.reader.settings.SettingsViewStatus;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.y4.common.file.ReaderUtils;
import com.norveza.y4.reader.ReaderPageController;
import com.norveza.y4.view.AutoPageTurningMode;
import com.norveza.y4.view.SettingView;

import java.util.List;
import java.util.Map;

public class ReaderActionDelegate implements ReaderPageController {
    //自动翻阅各档位的速度
    private static final float[] autoTurnSpeeds = new float[]{19.4f, 21.3f, 23.7f, 26.7f, 30.5f, 35.6f, 40f, 45.7f, 53.3f, 64f};
    /**
     * The settings presenter, reader and page-type provider are all taken from the presenter once
     * in the constructor and reused for the object's lifetime.
     */
    private final ReadSettingsPresenter readerSettings;
    private Reader mReader;
    /**
     * The running auto-turn animator, or null when auto-turn is off. Deferred runnables and the
     * callback check this field, so clearing it cancels any pending start or resume.
     */
    AutoTurnAnimation autoTurnAnimator;
    private NorvezaReaderPresenter mReaderPresenter;
    private BaseReaderPageInfoBuilder chapterPageTypeProvider;
    private NorvezaReaderActivity activity;

    public ReaderActionDelegate(NorvezaReaderPresenter presenter, NorvezaReaderActivity mActivity) {
        mReaderPresenter = presenter;
        chapterPageTypeProvider = presenter.getReaderExtension();
        readerSettings = mReaderPresenter.getSettingsManager();
        mReader = mReaderPresenter.getReader();
        activity = mActivity;
    }

    @Override
    public ReadSettings getPageFactory() {
        return readerSettings.getSettings();
    }

    @Override
    public SettingsViewStatus getSettingViewStatus() {
        return readerSettings.getSettingViewStatus();
    }

    @Override
    public boolean applyDisplayConfig(String fontName, String fontFamily, String fontPath) {
        return mReaderPresenter.applyDisplayConfig(fontName, fontFamily, fontPath);
    }

    @Override
    public int getPageIndex() {
        // Falls back to page 0 when the reader has no chapter cache yet.
        if (mReader.getReadController().getChapterCache() != null) {
            return mReader.getReadController().getChapterCache().getPageIndex();
        }
        return 0;
    }

    @Override
    public void setAutoTurnMode(AutoPageTurningMode autoTurnMode, boolean needSaveParams) {
        // Leaves any running auto-turn before the new mode is stored. The mode's ordinal is
        // written whatever needSaveParams is.
        mReaderPresenter.exitAutoTurn();

        com.norveza.y4.common.file.ReadSettings.getInstance(activity).setAutoPageTurning(autoTurnMode.ordinal());
    }


    @Override
    public void stopAutoTurning() {
        // Does nothing unless auto-turn is active, so a second call, such as from onAnimationEnd
        // after a manual stop, shows no second toast.
        if (autoTurnAnimator != null) {
            closeSettingView();
            clearAutoTurnState();
            mReaderPresenter.exitAutoTurn();

            // The field is cleared before the toast, so pending deferred starts or resumes see
            // null and skip.
            autoTurnAnimator = null;

            ToastHelper.showShortToast(activity.getString(R.string.auto_scroll_have_stop));
        }
    }

    private void closeSettingView(){
        SettingView settingView = activity.getSettingView();
        if (settingView != null) {
            settingView.hide();
        }
    }
    //降低自动翻阅的档位并返回当前档位
    @Override
    public int reduceAutoTurnSpeed(){
        // Lowers the level by one only when it is above 1. A stored level above the table, for
        // example 14, becomes 13 and is clamped to 10. The value is then saved and the matching
        // speed is pushed to the presenter. At level 1 nothing changes and 1 is returned.
        int autoSpeed = com.norveza.y4.common.file.ReadSettings.getInstance(activity).getAutoSpeed();
        if (autoSpeed > 1){
            autoSpeed--;
            if (autoSpeed > autoTurnSpeeds.length){
                autoSpeed = autoTurnSpeeds.length;
            }
            com.norveza.y4.common.file.ReadSettings.getInstance(activity).setAutoSpeed(autoSpeed);
            mReaderPresenter.setAutoTurnSpeed(autoTurnSpeeds[autoSpeed - 1]);
        }
        return autoSpeed;
    }

    @Override
    public int raiseAutoTurnSpeed() {
        // Raises the level only when it is below 10. A stored level below 1, for example -3,
        // becomes -2 and is clamped to 1, which keeps the index autoSpeed - 1 at 0 or above. At
        // level 10 nothing changes and 10 is returned.
        int autoSpeed = com.norveza.y4.common.file.ReadSettings.getInstance(activity).getAutoSpeed();
        if (autoSpeed < autoTurnSpeeds.length){
            autoSpeed++;
            if (autoSpeed < 1){
                autoSpeed = 1;
            }
            com.norveza.y4.common.file.ReadSettings.getInstance(activity).setAutoSpeed(autoSpeed);
            mReaderPresenter.setAutoTurnSpeed(autoTurnSpeeds[autoSpeed - 1]);
        }
        return autoSpeed;
    }

    @Override
    public boolean isAutoTurn() {
        return mReader.isAutoTurn();
    }

    @Override
    public BookInfo2 getBookInfo() {
        return mReaderPresenter.getBookRecord();
    }

    @Override
    public ReadBookInfo getReadBookInfo() {
        return mReaderPresenter.getBookInfo();
    }


    @Override
    public void raiseFontSize() {
        // Steps the setting value up by one with no upper bound. reduceFontSize steps it back down.
        int spValue = readerSettings.getSettings().getFontSizeIndex() + 1;
        mReaderPresenter.setSettingValue(spValue);
    }

    @Override
    public void reduceFontSize() {
        // Steps the setting value down by one. No lower bound is applied here.
        int spValue = readerSettings.getSettings().getFontSizeIndex() - 1;
        mReaderPresenter.setSettingValue(spValue);
    }

    @Override
    public void setPageTurningMode(PageTurningMode pageTurningMode) {
        //设置翻页模式
        if (pageTurningMode == PageTurningMode.getPageTurningMode(readerSettings.getSettings().getPageTurnMode())) {
            return;
        }
        readerSettings.setPageTurningMode(pageTurningMode);
    }

    @Override
    public void setPageTurningModeWithAnim(PageTurningMode pageTurningMode,boolean b) {
        // Same check as setPageTurningMode. The flag b is passed on to the settings presenter.
        if (pageTurningMode == PageTurningMode.getPageTurningMode(readerSettings.getSettings().getPageTurnMode())) {
            return;
        }
        readerSettings.setPageTurningMode(pageTurningMode,b);
    }

    @Override
    public void showMsg(String msg) {
        ToastHelper.showShortToast(msg);
    }

    @Override
    public boolean runWhenReady(Runnable runnable) {
        // Returns false, and does not run the runnable, when there is no presenter. Otherwise the
        // presenter's result is returned.
        if (mReaderPresenter != null) {
            return mReaderPresenter.postDeferredAction(runnable);
        }
        return false;
    }

    @Override
    public void setSystemBarVisible(boolean show) {
        // Only hiding the bars does anything. It starts auto-turn, and showing them is a no-op.
        if (!show) {
            mReaderPresenter.flushSettings();
            com.norveza.y4.common.file.ReadSettings readSettings = com.norveza.y4.common.file.ReadSettings.getInstance(activity);
            // The stored speed level is used below as a 1-based index into autoTurnSpeeds, so
            // level 3 gives 23.7.
            int mAutoPageIndex = readSettings.getAutoSpeed();
            int autoTime = readSettings.getAutoPageTurning();

            // The turn mode is read before the switch to cover mode below, so the 200 ms branch
            // depends on the mode that was active before auto-turn.
            int turnMode = mReader.getPageTurnMode();
            if (readerSettings != null) {
                // Forces cover mode for auto-turn. The false argument is passed through to the
                // settings presenter.
                readerSettings.setPageTurningMode(PageTurningMode.MODE_COVER, false);
            }

            //自动翻阅模式
            final AutoTurnAnimation animator = mReaderPresenter.startAutoTurn();
            autoTurnAnimator = animator;
            if (autoTurnAnimator != null) {
                float fixAutoPageSpeed = autoTurnSpeeds[mAutoPageIndex - 1];
                autoTurnAnimator.setAutoTurnSpeed(fixAutoPageSpeed);
                autoTurnAnimator.setAutoTurnCallback(autoTurnCallback);
                // For mode 5 the start is delayed 200 ms. The runnable starts the animator only if
                // autoTurnAnimator still refers to it, so a stop or a newer start in that window
                // prevents a stale start.
                if (turnMode == 5) {
                    // 滚动模式延迟200毫秒执行
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (animator != null && autoTurnAnimator == animator) {
                                animator.start();
                            }
                        }
                    }, 200);
                } else {
                    autoTurnAnimator.start();
                }

                // Preloading uses the stored auto-page-turning ordinal and runs only when an
                // animator was obtained.
                mReaderPresenter.onChapterPreload2(autoTime);
            }

            // Runs whether or not an animator was started.
            resetAutoTurnTimer();
        }
    }

    @Override
    public void turnToNextPage() {
        mReaderPresenter.turnNextPageIfReady();
    }

    @Override
    public boolean hasNextChapter() {
        // Returns true only when the current chapter draws as a content page and its ChapterInfo
        // reports more than one page. Null or empty chapter maps, missing info and non-content
        // pages all give false.
        int curChapterIndex = mReaderPresenter.getBookInfo().getCurrentChapterIndex();
        PageDrawTypeEnum typeEnum = chapterPageTypeProvider.getPageDrawType(curChapterIndex);
        boolean isNormalPage = PageDrawTypeEnum.isContentPage(typeEnum);
        if (isNormalPage) {
            Map<Integer, ChapterInfo> chapterInfoMap = mReader.getChapterInfoList();
            if (chapterInfoMap != null) {
                if (chapterInfoMap.size() > 0) {
                    ChapterInfo chapterInfo = chapterInfoMap.get(curChapterIndex);
                    if (chapterInfo != null && chapterInfo.getPageCount() > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public float getChapterPageProgress() {

        // Holds the page progress inside the chapter despite its name. Page index 2 of 7 gives 3 *
        // 1000 / 7 = 428.57, which rounds to 429 and becomes 0.429.
        float brightness = 0f;
        ChapterCache cache = mReader.getReadController().getChapterCache();
        ChapterInfo chapterInfo = cache.getChapterInfo(cache.getChapterIndex());
        // Stays 0 when there is no info or no pages, and is capped at 1 if the page index runs
        // past the count.
        if (chapterInfo != null) {
            int totalPageSize = chapterInfo.getPageCount();
            int index = cache.getPageIndex();
            if (totalPageSize > 0) {
                brightness = (float) (index + 1) * 1000 / totalPageSize;
                brightness = (float) Math.round(brightness) / 1000;
            }
        }
        if (brightness > 1f) {
            brightness = 1f;
        }
        return brightness;
    }

    @Override
    public float getProgress() {
        float progress = mReader.getReadController().getProgress();

        return progress;
    }

    @Override
    public String getBookName() {
        return mReaderPresenter.getBookInfo().getBookName();
    }

    @Override
    public void jumpPreChapter() {
        mReader.jumpPreChapter();
    }

    @Override
    public int getCatalogIndex() {
        return mReader.getCurrentCatalogIndex();
    }


    @Override
    public void jumpNextChapter() {
        mReader.jumpNextChapter();
    }

    @Override
    public void showCatalog() {
        activity.showCatalog();
    }

    @Override
    public void reloadRenderParams() {
        readerSettings.reloadRenderParams();
        mReaderPresenter.refreshPageView();
    }

    @Override
    public int getChapterPageCount() {
        ChapterInfo chapterInfo = mReader.getCurrentChapterInfo();
        if (chapterInfo != null) {
            return chapterInfo.getPageCount();
        }

        return 0;
    }


    /**
     * 修改进度 - 跳转到当前章节的指定页
     *
     * @param index ：当前章节内的页索引
     */
    @Override
    public void jumpToPage(int index) {
        int curChapterIndex = mReaderPresenter.getBookInfo().getCurrentChapterIndex();
        // Passes 1 when the target page is after the current page and 5 otherwise, including a
        // jump to the same page. The page is in the presenter's current chapter.
        int from = index > mReader.getReadController().getChapterCache().getPageIndex() ?
                1 : 5;
        mReader.jumpMarkInfo(MarkInfo.forPage(curChapterIndex, index, from));
    }

    @Override
    public List<CatalogInfo> getCatalogList() {
        return mReaderPresenter.getCatalogList();
    }

    @Override
    public boolean isChapterDownloaded() {
        // Uses the chapter index from the cache's mark info, not the presenter's current chapter
        // index.
        return mReaderPresenter.isChapterUnlocked(mReader.getReadController().getChapterCache().getMarkInfo().getChapterIndex());
    }

    public boolean isErrorPage() {
        // Used by refreshCatalog to decide whether book data must be reloaded.
        int curChapterIndex = mReaderPresenter.getBookInfo().getCurrentChapterIndex();
        PageDrawTypeEnum typeEnum = chapterPageTypeProvider.getPageDrawType(curChapterIndex);
        return PageDrawTypeEnum.isErrorPage(typeEnum);
    }

    @Override
    public void showPageView(View view, boolean top, boolean bottom, boolean isVertical) {
        mReaderPresenter.setViewCover(view, top, bottom, isVertical);
        // Voice mode follows the top flag.
        mReaderPresenter.setVoiceMode(top);
    }

    @Override
    public void jumpToChapterStart(int coeff) {
        mReader.jumpMarkInfo(MarkInfo.forChapterStart(mReader.getReadController(), coeff));
    }

    /**
     * Always returns null. No screen capture is taken.
     */
    @Override
    public Bitmap captureScreen(Window window) {
        return null;
    }

    @Override
    public String getChapterName() {
        // Returns an empty string when there is no catalog, and null when the reader's catalog
        // index falls outside the list.
        List<CatalogInfo> catalogInfoList = mReaderPresenter.getBookInfo().getCatalogInfoList();
        if (catalogInfoList == null || catalogInfoList.isEmpty()) {
            return "";
        }
        int catalogIndex = mReader.getCurrentCatalogIndex();
        if (catalogIndex < 0 || catalogIndex >= catalogInfoList.size()) {
            return null;
        }
        CatalogInfo catalogInfo = catalogInfoList.get(catalogIndex);
        return catalogInfo.getChapterName();
    }

    @Override
    public float roundToCatalogProgress(float progress) {
        // Snaps progress to the nearest catalog entry. With 11 entries and 0.37, 0.37 * 10 = 3.7
        // rounds to 4, and 4 * 1000 / 11 = 363.6 rounds to 364, giving 0.364. With no catalog the
        // input is returned unchanged.
        List<CatalogInfo> catalogInfoList = mReaderPresenter.getBookInfo().getCatalogInfoList();
        if (catalogInfoList != null && !catalogInfoList.isEmpty()) {
            int totalCount = catalogInfoList.size();
            float pxValue = 0f;
            progress = progress * (totalCount - 1);
            pxValue = Math.round(progress);
            pxValue = (float) Math.round(pxValue * 1000.0F / (float) totalCount) / 1000.0F;
            return pxValue;
        }
        return progress;
    }

    @Override
    public String getChapterNameAt(float progress) {
        // With no catalog the progress value itself is returned as text. An index outside the
        // list, for example from a progress above 1, gives null.
        List<CatalogInfo> catalogInfoList = mReaderPresenter.getBookInfo().getCatalogInfoList();
        if (catalogInfoList == null || catalogInfoList.isEmpty()) {
            return String.valueOf(progress);
        }
        int index = getCatalogIndexAt(progress);
        if (index < 0 || index >= catalogInfoList.size()) {
            return null;
        }
        CatalogInfo catalogInfo = catalogInfoList.get(index);
        return catalogInfo.getChapterName();
    }

    @Override
    public int jumpToCatalogAt(float progress) {
        // The index from getCatalogIndexAt is passed on as is, including -1 when there is no
        // catalog, and is returned to the caller.
        int catalogIndex = getCatalogIndexAt(progress);
        mReader.jumpSpecifiedCatalog(catalogIndex);
        return catalogIndex;
    }

    @Override
    public int getCatalogIndexAt(float progress) {
        // Maps 0..1 onto the indexes 0..size-1 by rounding. With 11 entries, 0.37 gives round(3.7)
        // = 4, 0 gives 0 and 1 gives 10. Returns -1 when the list is null or empty.
        List<CatalogInfo> catalogInfoList = mReaderPresenter.getBookInfo().getCatalogInfoList();
        if (catalogInfoList != null && !catalogInfoList.isEmpty()) {
            int totalCount = catalogInfoList.size();
            return Math.round((float) (totalCount - 1) * progress);
        }

        return -1;
    }

    @Override
    public int getCurrentCatalogIndex() {
        return mReader.getCurrentCatalogIndex();
    }

    @Override
    public void jumpSpecifiedCatalog(int chapter) {
        mReader.jumpSpecifiedCatalog(chapter);
    }

    private boolean isFreeReadActBook(){
        // Returns false when the presenter has no book info.
        ReadBookInfo readBookInfo = mReaderPresenter.getBookInfo();
        if(readBookInfo != null){
            return readBookInfo.getFeatureInfo().isFreeReadActBook();
        }
        return false;
    }

    @Override
    public boolean isFullScreen() {
        // True only when the book is neither a free-read activity book nor a voice book.
        return !isFreeReadActBook() && !isPayBlocked();
    }

    private boolean isPayBlocked(){
        if(mReaderPresenter != null){
           return mReaderPresenter.isVoiceBook();
        }
        return false;
    }

    @Override
    public boolean isNightMode() {
        // Fixed values, unrelated to any setting.
        return false;
    }

    @Override
    public boolean isVip(){

        return true;
    }

    @Override
    public boolean canTurnPage() {
        // Returns true only when the current chapter's draw type is content, title head or
        // loading. No current chapter info, or any other type, gives false.
        BaseReaderPageInfoBuilder chapterPageInfoProvider = mReaderPresenter.getReaderExtension();
        ChapterInfo chapterInfo = mReader.getCurrentChapterInfo();
        if (chapterInfo != null) {
            PageDrawTypeEnum chapterPageType = chapterPageInfoProvider.getPageDrawType(chapterInfo.getChapterIndex());
            if (PageDrawTypeEnum.isContentPage(chapterPageType)
                    || PageDrawTypeEnum.isTitleHeadPage(chapterPageType)
                    || PageDrawTypeEnum.isLoadingPage(chapterPageType)) {
                return true;
            }
        }
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void resumeAutoTurn() {
        // Deferred 100 ms. The animator is checked when the runnable runs, so a stop in between
        // makes it do nothing.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (autoTurnAnimator != null) {
                    autoTurnAnimator.resumeAutoTurn();
                }
            }
        }, 100);
    }
    @Override
    public void pauseAutoTurn() {
        mReaderPresenter.pauseAutoTurn();
    }

    @Override
    public boolean isLocalBook(BookInfo2 bookInfo2) {
        return ReaderUtils.isLocalBook(bookInfo2);

    }

    @Override
    public void setBrightness(int show) {

    }

    @Override
    public void showPayDialog() {
        // Both this and hideMenuBar only refresh the page content.
        mReader.updatePageContent();
    }

    @Override
    public void hideMenuBar() {
        mReader.updatePageContent();
    }

    @Override
    public List<CatalogInfo> getBookmarkList() {
        // Returns the same catalog list as getCatalogList.
        return mReaderPresenter.getCatalogList();
    }

    @Override
    public boolean hasContent() {
        return mReaderPresenter.hasLocalContent();
    }

    @Override
    public void refreshCatalog() {
        // Requests the catalog, notifies listeners, and reloads book data only when the current
        // chapter draws as an error page.
        mReaderPresenter.requestCatalogList();
        mReaderPresenter.notifyCatalogChanged(false);
        if (isErrorPage()) {
            mReaderPresenter.loadBookData(true);
        }
    }

    @Override
    public void notifyCatalogChanged() {
        mReaderPresenter.notifyCatalogChanged(false);
    }

    @Override
    public void notifyPageChanged() {
        mReaderPresenter.onPageContentChanged();
    }

    @Override
    public void hideSettingView() {
        mReaderPresenter.hideSettingView();
    }

    @Override
    public int[] getPageSize() {
        Reader reader = mReaderPresenter.getReader();
        // Returned as {width, height} from the reader's render params.
        return new int[]{reader.getRenderParams().getPageWidth(), reader.getRenderParams().getPageHeight()};

    }

    @Override
    public boolean isScreenLocked() {
        // Reports the chapter cache's open state.
        return mReader.getReadController().getChapterCache().isOpen();
    }

    @Override
    public boolean isNavBarShown() {
        return readerSettings.isNavBarShown();
    }

    @Override
    public boolean isLoading() {
        return mReader.isLoading();

    }

    @Override
    public void refreshPage() {
        mReaderPresenter.refreshPageUi();
    }

    @Override
    public void saveBookmark() {
        if (mReaderPresenter != null) {
            mReaderPresenter.saveBookmark();
        }
    }
    @Override
    public boolean isBookmarked() {
        if (mReaderPresenter != null) {
            return mReaderPresenter.isBookmarked();
        }
        return false;
    }

    @Override
    public boolean isAllChaptersDownloaded() {
        if (mReaderPresenter != null) {
            return mReaderPresenter.isAllChaptersDownloaded();
        }
        return false;
    }

    @Override
    public void onTouchPosition(float x, float y) {
        if (mReaderPresenter != null) {
            mReaderPresenter.onTouchPosition(x, y);
        }
    }


    @Override
    public void onLoginChanged() {

        if (mReaderPresenter != null) {
            mReaderPresenter.onLoginChanged();
        }
    }

    @Override
    public String getReadPosition() {
        if (mReaderPresenter != null) {
            return mReaderPresenter.getReadPosition();
        }
        return "";
    }

    private void resetAutoTurnTimer() {
        // Sets a fixed screen timeout value on the settings each time auto-turn is started from
        // setSystemBarVisible.
        readerSettings.getSettings().setScreenTimeout(36000000);
    }

    /**
     * Callback attached to each animator started in setSystemBarVisible. It ties animation end,
     * progress, clicks and cancel back to this delegate and the presenter.
     */
    private PageAnimation autoTurnCallback = new PageAnimation() {
        @Override
        public void onAnimationEnd() {
            // 结束自动翻阅
            ReaderActionDelegate.this.stopAutoTurning();
        }

        @Override
        public void onAnimationProgress(float percent) {
            mReaderPresenter.setAutoTurnProgress(percent);
        }

        @Override
        public void onAnimationStart() {
        }


        @Override
        public int measure(int x, int y, int flag, int areaClosOrder) {
            // A click on the append view returns 3 at once. During auto-turn, a click resumes the
            // animator when resumeOnClick is set and the setting view is hidden, and otherwise
            // hides the setting view. Either way it returns 3. With no animator it returns 4.
            if (mReaderPresenter.checkOnClickAtAppendView(x, y)) {
                return 3;
            }

            if (autoTurnAnimator != null) {
                SettingView settingView = activity.getSettingView();
                if (resumeOnClick && !settingView.isVisible()) {
                    autoTurnAnimator.resumeAutoTurn();
                } else {
                    settingView.hide();
                }
                // Cleared after every click handled during auto-turn, so a single resume request
                // applies to one click only.
                resumeOnClick = false;
                return 3;
            }
            return 4;
        }

        @Override
        public boolean isAnimating() {
            // Shows the go-on toast on every query and always reports that it is animating.
            ToastHelper.showShortToast(activity.getString(R.string.one_second_go_on));

            return true;
        }
        @Override
        public void  cancelAnimation() {
                // Resets the progress to 0, which matches the start of the progress range that
                // onAnimationProgress passes through.
                mReaderPresenter.setAutoTurnProgress(0f);
        }
    };

    private void clearAutoTurnState() {
        // Called from stopAutoTurning before the presenter leaves auto-turn.
        mReaderPresenter.restoreSettingIndex();
    }

    /**
     * Read and cleared in the callback's measure method.
     */
    private boolean resumeOnClick;
    public void onDestroy() {
        // Stops and drops the animator without the settings hiding, state restore or toast that
        // stopAutoTurning does.
        if (autoTurnAnimator != null) {
            autoTurnAnimator.stopAutoTurn();
            autoTurnAnimator = null;
        }
    }
}
