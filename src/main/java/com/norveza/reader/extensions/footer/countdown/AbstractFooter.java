/*
 * Decides whether the reader's bottom footer should appear and gives subclasses no-op hooks for
 * icon, text, layout, countdown and parameter updates. `isShow` reads the mark info of the page
 * currently on screen and passes it to `isVisibleOnPage`; page layers that already hold a page's
 * mark info call `isVisibleOnPage` directly. The footer shows only when the view itself is visible
 * and the page is not a chapter title-head page. The reader must not be in simple mode, and
 * `HeaderDisplayChecker` must accept the page.
 */
package com.norveza.reader.extensions.footer.countdown;

import android.content.Context;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view2.StatusItem;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawHandler;
import com.norveza.android.reader.page.PageDrawTypeEnum;
import com.norveza.android.reader.settings2.ReadSettings;
import com.norveza.reader.extensions.header.HeaderDisplayChecker;

public class AbstractFooter extends StatusItem implements ParamsUpdatable {

    protected final Reader mReader;
    protected final PageDrawHandler pageBuilder;
    protected final ReadBookInfo mBookInfo;

    public AbstractFooter(Context context, Reader reader, PageDrawHandler pageBuilder, ReadBookInfo readBookInfo) {
        super(context);
        this.mReader = reader;
        this.pageBuilder = pageBuilder;
        this.mBookInfo = readBookInfo;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
    }

    public void setIcon(int resId) {
    }

    public void setText(String text) {
    }

    /**
     * Returns whether the displayed value changed, so callers know a redraw is needed; the base
     * class never reports a change.
     */
    protected boolean updateRemaining(int seconds) {
        return false;
    }

    /**
     * Returns false without a reader, so the touch and bitmap paths never query a missing
     * controller.
     */
    protected boolean isShow() {
        if (mReader == null) {
            return false;
        }

        MarkInfo markInfo = mReader.getReadController().getCurrentPageCanvas().getMarkInfo();
        return isVisibleOnPage(markInfo);
    }

    protected boolean isVisibleOnPage(MarkInfo markInfo) {
        return isVisible() && shouldShowOnPage(markInfo);
    }

    /**
     * Checks run cheapest-first and stop at the first reason to hide, so `HeaderDisplayChecker` is
     * only consulted for ordinary pages outside simple mode.
     */
    private boolean shouldShowOnPage(MarkInfo markInfo) {
        boolean isTitlePage = PageDrawTypeEnum.isTitleHeadPage(pageBuilder.getPageDrawType(markInfo.getChapterIndex()));
        if (isTitlePage) {
            return false;
        }

        boolean isSimpleMode = ReadSettings.isReadViewSimpleMode();
        if (isSimpleMode) {
            return false;
        }

        return HeaderDisplayChecker.shouldShowHeader(markInfo, pageBuilder, mBookInfo);
    }
}
