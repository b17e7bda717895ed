/*
 * Caches findViewById results in a SparseArray stored as root's tag, so repeated lookups by id
 * skip the tree walk. It takes over root's tag: if the tag already holds any other object, the
 * cast throws ClassCastException. Ids that are not found are cached as null, which the next call
 * treats as a miss and searches for again.
 */
package com.bravadex.android.utils;

import android.util.SparseArray;
import android.view.View;

public final class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewCached(View root, int id) {

        @SuppressWarnings("rawtypes")
        SparseArray viewsCache = (SparseArray) root.getTag();

        if (viewsCache == null) {
            viewsCache = new SparseArray<View>();
            root.setTag(viewsCache);
        }

        View view = (View) viewsCache.get(id);

        if (view == null) {
            view = root.findViewById(id);
            viewsCache.put(id, view);
        }

        return (T) view;
    }

}
