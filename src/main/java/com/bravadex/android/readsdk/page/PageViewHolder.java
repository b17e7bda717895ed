/*
 * Per-page holder that pairs a rendered page bitmap with the view showing it and with the mark
 * (location) the page currently represents. The mark is pushed into the view whenever both exist,
 * so setPageView and setMarkInfo can be called in either order. A null mark makes the holder count
 * as empty.
 */
package com.bravadex.android.readsdk.page;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

public class PageViewHolder {

    private AbstractPageView pageView;
    /**
     * Set by the constructor and by setChanged; the holder never reads it itself.
     */
    private boolean isChanged;
    private Bitmap mBitmap;
    private MarkInfo markInfo;

    private boolean markMatched;

    public PageViewHolder(Bitmap bitmap, boolean isChanged) {
        this.isChanged = isChanged;
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public AbstractPageView getPageView() {
        return pageView;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    /**
     * markMatched is reported by isMarkMatched only when the queried mark has this holder's
     * location.
     */
    public void setMarkInfo(MarkInfo markInfo, boolean markMatched) {
        this.markInfo = markInfo;
        this.markMatched = markMatched;
        if (pageView != null) {
            pageView.attachMarkInfo(markInfo);
        }
    }

    public void setPageView(AbstractPageView pageView) {
        this.pageView = pageView;
        if (this.pageView != null) {
            this.pageView.attachMarkInfo(markInfo);
        }
    }

    public MarkInfo getMarkInfo() {
        return markInfo;
    }

    public boolean isEmpty() {
        return markInfo == null;
    }

    /**
     * Example: a holder with a mark at location A and the flag true returns true for A; for B it
     * returns false whatever the flag is.
     */
    public boolean isMarkMatched(MarkInfo markInfo) {
        if (!matchesMarkInfo(markInfo)) {
            return false;
        }
        return markMatched;
    }

    public boolean matchesMarkInfo(MarkInfo targetMarkInfo) {
        final MarkInfo markInfo = getMarkInfo();
        return markInfo != null && markInfo.isSameLocation(targetMarkInfo);
    }

    /**
     * Clears only the mark state; bitmap, view and changed flag stay. The view is not notified, so
     * it keeps its last attached mark until setMarkInfo or setPageView runs.
     */
    public void reset() {
        markInfo = null;
        markMatched = false;
    }

    @Override
    public String toString() {
        return "PageViewHolder{" +
                "pageView=" + pageView +
                ", isChanged=" + isChanged +
                ", Bitmap=" + (mBitmap==null?"null":mBitmap) +
                '}';
    }
}
