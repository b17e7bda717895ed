/*
 * Keeps a per-type pool of page views that are no longer shown, so they can be handed out again.
 * recycleView detaches a view's mark and bitmap before pooling it, and obtainView hands back the
 * most recently pooled view of a type. A full bucket drops extra views without changing them.
 */
package com.bravadex.android.readsdk.page;

import android.util.SparseArray;

import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

import java.util.ArrayList;

public class PageScrapCache {

    SparseArray<ScrapBucket> mScrap = new SparseArray<>();

    public void recycleView(int type, AbstractPageView view) {
        ArrayList<AbstractPageView> scrap = getScrapHeap(type).mScrapHeap;
        // getScrapHeap has just created the bucket if it was missing, so this lookup is never
        // null.
        if (mScrap.get(type).mMaxScrap <= scrap.size()) {
            // too much
            return;
        }
        view.attachMarkInfo(null);
        view.attachBitmap(null);
        scrap.add(view);
    }

    private ScrapBucket getScrapHeap(int type) {
        ScrapBucket bucket = mScrap.get(type);
        if (bucket == null) {
            bucket = new ScrapBucket();
            mScrap.put(type, bucket);
        }
        return bucket;
    }

    public AbstractPageView obtainView(int type) {
        ScrapBucket bucket = mScrap.get(type);
        if (bucket == null || bucket.mScrapHeap.isEmpty()) {
            return null;
        }
        final ArrayList<AbstractPageView> scrapHeap = bucket.mScrapHeap;
        final int index = scrapHeap.size() - 1;
        // Taking from the end gives last-in, first-out reuse and avoids shifting the list.
        return scrapHeap.remove(index);
    }

    public void clear() {
        try {
            for (int i = 0; i < mScrap.size(); i++) {
                ArrayList<AbstractPageView> scraps = mScrap.valueAt(i).mScrapHeap;
                scraps.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class ScrapBucket {

        final ArrayList<AbstractPageView> mScrapHeap = new ArrayList<>();
        /**
         * The limit per page type. The bucket only grows while its size is below this value.
         */
        int mMaxScrap = 3;
    }
}
