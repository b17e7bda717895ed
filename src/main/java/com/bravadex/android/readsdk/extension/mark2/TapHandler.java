/*
 * Turns single taps on the page into callbacks on a content filter, based on what the reader's hit
 * test finds at the tap point.
 */
package com.bravadex.android.readsdk.extension.mark2;

import android.text.TextUtils;
import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.ContentFilter;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.fetch.ResourceCache;
import com.bravadex.android.readsdk.extension.EmptyGestureListener;

public class TapHandler extends EmptyGestureListener {
    private ContentFilter tapListener;
    private final Reader reader;

    public TapHandler(Reader reader) {
        this.reader = reader;
    }

    /**
     * 设置tap监听
     *
     * @param listener tap监听
     */
    public void setTapListener(ContentFilter listener) {
        this.tapListener = listener;
    }

    /**
     * While the reader is loading, taps are consumed without any callback. Otherwise the hit
     * content is checked in a fixed order: text holder, resource info, image area, display name,
     * then summary. Only the first one present is passed to the filter, and the filter's answer
     * becomes the return value. With no filter, no hit, or none of these present, the tap is not
     * consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (reader.isLoading()) {
            return true;
        }
        if (tapListener != null) {
            PageContent tapContent = hitTest(e.getX(), e.getY());
            if (tapContent == null) {
                return false;
            }
            PageContent.TextHolder holder = tapContent.getTextHolder();
            if (holder != null) {
                return tapListener.acceptElement(holder);
            }
            PageContent.ResourceInfo resourceInfo = tapContent.getResourceInfo();
            if (resourceInfo != null) {
                // When a layout config is available, the image path is prepared on it before the
                // filter receives the resource info.
                ResourceCache resourceCache = reader.getReadController().getLayoutConfig();
                if (resourceCache != null) {
                    resourceCache.prepareImagePath(resourceInfo);
                }
                return tapListener.acceptElement(resourceInfo);
            }
            PageContent.ImageArea imageArea = tapContent.getImageArea();
            if (imageArea != null) {
                return tapListener.acceptElement(imageArea);
            }
            if (!TextUtils.isEmpty(tapContent.getDisplayName())) {
                return tapListener.acceptFontFile(tapContent.getDisplayName());
            }
            if (!TextUtils.isEmpty(tapContent.getSummary())) {
                return tapListener.acceptResourcePath(tapContent.getSummary());
            }
        }
        return false;
    }

    private PageContent hitTest(float x, float y) {
        return reader.getReadController().hitTest(x, y);
    }
}
