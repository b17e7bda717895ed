package com.bravadex.android.readsdk.view.gl;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按页保存页面上一块区域的干净内容，重绘前可以先把它贴回去
 */
public class PageBitmapCache {
    /**
     * 只保留最近几页，淘汰的页回收位图
     */
    private static final int MAX_PAGES = 5;

    private final Map<String, CachedPage> pages = new LinkedHashMap<String, CachedPage>(8, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedPage> eldest) {
            if (size() > MAX_PAGES) {
                eldest.getValue().getBitmap().recycle();
                return true;
            }
            return false;
        }
    };

    public PageBitmapCache(Reader reader) {
    }

    private static String keyOf(MarkInfo markInfo) {
        return markInfo.getChapterIndex() + "_" + markInfo.getPageIndex();
    }

    public synchronized CachedPage getCachedPage(MarkInfo markInfo) {
        return markInfo == null ? null : pages.get(keyOf(markInfo));
    }

    /**
     * 复制页面位图中rect范围内的内容
     */
    public synchronized void cachePage(Bitmap pageBitmap, MarkInfo markInfo, Rect rect) {
        if (pageBitmap == null || pageBitmap.isRecycled() || markInfo == null) {
            return;
        }
        Rect area = new Rect(rect);
        if (!area.intersect(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight())) {
            return;
        }
        Bitmap copy = Bitmap.createBitmap(pageBitmap, area.left, area.top, area.width(), area.height());
        CachedPage old = pages.put(keyOf(markInfo), new CachedPage(copy, area));
        if (old != null && old.getBitmap() != copy) {
            old.getBitmap().recycle();
        }
    }

    public static class CachedPage {
        private final Bitmap bitmap;
        private final Rect rect;

        CachedPage(Bitmap bitmap, Rect rect) {
            this.bitmap = bitmap;
            this.rect = rect;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Rect getRect() {
            return rect;
        }
    }
}
