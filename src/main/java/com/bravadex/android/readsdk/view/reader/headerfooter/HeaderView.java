package com.bravadex.android.readsdk.view.reader.headerfooter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.util.DeviceUtils;

/**
 * 默认Header View
 */
public class HeaderView extends LinearLayout implements HeaderComponent {
    protected Reader mReader;
    private TextView mTitle;

    /**
     * The title is bottom-aligned, with a 20dp left and 8dp bottom margin converted to pixels.
     */
    public HeaderView(Context context, Reader reader) {
        super(context);
        mReader = reader;
        mTitle = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DeviceUtils.dip2px(getContext(), 20f);
        layoutParams.bottomMargin = DeviceUtils.dip2px(getContext(), 8f);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(mTitle, layoutParams);
    }

    @Override
    public void refresh(MarkInfo markInfo) {
        // The title comes from the chapter of the page given, or with none (the scroll style) from the
        // cached chapter: a page of the next chapter is built before the turn, while the cache holds this one.
        if (mReader == null) {
            return;
        }
        ReadController readController = mReader.getReadController();
        // With no cached chapter or no chapter info, the previous title is left as it is.
        if (readController.getChapterCache() == null) {
            return;
        }
        ChapterInfo chapterInfo = readController.getChapterInfo(markInfo != null ? markInfo.getChapterIndex()
                : readController.getChapterCache().getChapterIndex());
        if (chapterInfo != null) {
            mTitle.setText(chapterInfo.getTitle());
        }

    }

    @Override
    public View getHeaderView() {
        return this;
    }
}
