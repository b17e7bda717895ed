package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

/**
 * 无翻页效果：直接显示目标页
 */
public class NonePageAnimation extends TouchPageAnimation {

    public NonePageAnimation(ReadController pageManager, Reader reader,
            PageTurnCallback callback) {
        super(pageManager, reader, callback);
    }

    @Override
    public void beginAnimation() {
        super.beginAnimation();
        // 不做动画，下一帧即完成翻页
        mAnimating = false;
    }

    @Override
    public void drawPage(Canvas canvas, AbstractPageView currentPage, AbstractPageView nextPage) {
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
    }
}
