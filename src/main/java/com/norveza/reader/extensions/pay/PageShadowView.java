/*
 * Fades out the content under the pay panel's pre-read shadow: the widget masks whatever its
 * canvas already holds with a vertical white-to-transparent gradient, then has the reader's canvas
 * helper draw the foreground over it.
 */
package com.norveza.reader.extensions.pay;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.view.ReaderCanvasHelper;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.norveza.controller.main.R;

/**
 * 阅读底部滑阴影视图
 */
public class PageShadowView extends ImageWidget {
    private Paint paint;
    private Reader reader;

    public PageShadowView(Reader reader) {
        super(reader.getContext());
        this.reader = reader;
        int shadowHeight = reader.getContext().getResources().getDimensionPixelSize(R.dimen.pre_read_shadow_height_vertical);
        LinearGradient linearGradient = new LinearGradient(0f, 0f, 0f, shadowHeight, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setShader(linearGradient);
        // DST_IN keeps existing pixels scaled by the gradient's alpha, so content stays fully
        // visible at y 0, fades linearly to nothing at shadowHeight, and CLAMP keeps it cleared
        // below that.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPaint(paint);
        ReaderCanvasHelper.drawForegroundAt(reader, canvas, this);
    }
}
