package com.bravadex.android.readsdk.extension.anim;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.ReadController;
import com.bravadex.android.readsdk.view.reader.page.AbstractPageView;

/**
 * 仿真翻页效果：翻起的一页沿一条斜折线折过去，露出背面和下一页。
 * 折线位置和滚动过程与覆盖效果相同，折线的倾斜随触摸点的高度变化。
 */
public class SimulationPageAnimation extends CoverPageAnimation {
    private final Path pagePath = new Path();
    private final Path flapPath = new Path();
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimulationPageAnimation(ReadController pageManager, Reader reader,
            PageTurnCallback callback) {
        super(pageManager, reader, callback);
        backPaint.setColor(Color.argb(235, 245, 242, 235));
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
    }

    @Override
    public void drawPage(Canvas canvas, AbstractPageView currentPage, AbstractPageView nextPage) {
        View turning;
        View under;
        int fold;
        // TouchPageAnimation.draw passes the page turned to first, then the page shown now.
        if (isTurningNext()) {
            fold = Math.min(mWidth, (int) (mWidth - mStartX + mTouchX));
            turning = nextPage;
            under = currentPage;
        } else {
            fold = (int) mTouchX;
            turning = currentPage;
            under = nextPage;
        }
        fold = Math.max(0, fold);
        // 折线上下两端的水平偏移：触摸点越靠下，折线越斜
        float slant = mHeight > 0 ? (mTouchY / mHeight - 0.5f) * (mWidth - fold) * 0.5f : 0;
        float topX = fold + slant;
        float bottomX = fold - slant;

        if (under != null) {
            under.draw(canvas);
        }
        // 折线左侧是翻起页的正面
        pagePath.reset();
        pagePath.moveTo(0, 0);
        pagePath.lineTo(topX, 0);
        pagePath.lineTo(bottomX, mHeight);
        pagePath.lineTo(0, mHeight);
        pagePath.close();
        if (turning != null) {
            canvas.save();
            canvas.clipPath(pagePath);
            turning.draw(canvas);
            canvas.restore();
        }
        // 折过去的部分是页的背面，宽度与露出的部分相当，越往后越窄
        float flapWidth = Math.min(fold, (mWidth - fold) / 2f);
        flapPath.reset();
        flapPath.moveTo(topX, 0);
        flapPath.lineTo(topX - flapWidth, 0);
        flapPath.lineTo(bottomX - flapWidth, mHeight);
        flapPath.lineTo(bottomX, mHeight);
        flapPath.close();
        canvas.drawPath(flapPath, backPaint);
        canvas.save();
        canvas.clipPath(pagePath);
        canvas.drawRect(Math.min(topX, bottomX) - flapWidth - 12, 0, Math.max(topX, bottomX) - flapWidth, mHeight,
                shadowPaint);
        canvas.restore();
        drawShadow((int) Math.max(topX, bottomX), canvas);
    }
}
