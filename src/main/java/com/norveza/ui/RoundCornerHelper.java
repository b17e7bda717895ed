/*
 * Rounds the corners of a host view by drawing its content into an offscreen layer and then
 * erasing each corner outside a quarter circle, with an optional stroke border that follows the
 * rounded outline. The host supplies the content drawing and the view size through
 * RoundCornerHost, and setRadius tells it through onRadiusChanged that the radii changed. When
 * rounding is disabled or all four radii are zero, dispatchDraw skips the layer and draws the
 * content with a plain rectangular border.
 */
package com.norveza.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

public class RoundCornerHelper {
    private RoundCornerHost host;

    private boolean radiusEnabled = true;
    private boolean borderEnabled;
    /**
     * Border strokes are drawn only while borderEnabled is true, and it starts out false.
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint cornerPaint;

    private int topLeftRadius;
    private int topRightRadius;
    private int bottomLeftRadius;
    private int bottomRightRadius;

    private Paint layerPaint;

    public RoundCornerHelper(RoundCornerHost host) {
        this.host = host;

        cornerPaint = new Paint();
        cornerPaint.setColor(0xffffffff);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT clears the destination wherever this paint covers it, so the white color only
        // supplies full alpha and each corner path becomes transparent rather than white.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // With no transfer mode, the layer is composited normally onto the canvas when it is
        // restored.
        layerPaint.setXfermode(null);

        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setRadius(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.topLeftRadius = topLeft;
        this.topRightRadius = topRight;
        this.bottomLeftRadius = bottomLeft;
        this.bottomRightRadius = bottomRight;

        host.onRadiusChanged();
    }

    /**
     * Unlike setRadius, this does not notify the host, so the change shows only on the next draw.
     */
    public void setRadiusEnable(boolean enabled) {
        radiusEnabled = enabled;
    }

    public void dispatchDraw(Canvas canvas) {
        if (!radiusEnabled
                || (topLeftRadius == 0 && topRightRadius == 0 && bottomLeftRadius == 0 && bottomRightRadius == 0)) {
            host.drawContent(canvas);
            drawBorderRect(canvas);
            return;
        }

        RectF viewRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        // The offscreen layer confines DST_OUT to the host's own content; drawn straight onto the
        // canvas, the corner cut-outs would also erase whatever the parent drew under the view.
        canvas.saveLayer(viewRect, layerPaint, Canvas.ALL_SAVE_FLAG);
        host.drawContent(canvas);
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        drawInnerBorder(canvas);
        // Composites the layer, now with transparent corners, back onto the canvas; this must come
        // after every corner is cut.
        canvas.restore();
    }

    /**
     * 绘制弧度的框
     */
    private void drawBorderArc(Canvas canvas, RectF rect, float startAngle, float sweepAngle) {
        if (!borderEnabled) {
            return;
        }
        canvas.drawArc(rect, startAngle, sweepAngle, false, borderPaint);
    }

    /**
     * 绘制矩形边缘
     */
    private void drawBorderRect(Canvas canvas) {
        if (!borderEnabled) {
            return;
        }

        int width = host.getHostView().getWidth();
        int height = host.getHostView().getHeight();
        canvas.drawLine(0, 0, width, 0, borderPaint);
        canvas.drawLine(0, height, width, height, borderPaint);
        canvas.drawLine(width, 0, width, height, borderPaint);
        canvas.drawLine(0, 0, 0, height, borderPaint);
    }

    /**
     * 绘制边缘，弧度的圆角需要单独绘制
     */
    private void drawInnerBorder(Canvas canvas) {
        if (!borderEnabled) {
            return;
        }
        int width = host.getHostView().getWidth();
        int height = host.getHostView().getHeight();

        // 绘制顶部横线边缘
        canvas.drawLine(topLeftRadius, 0, width - topRightRadius, 0, borderPaint);
        // 绘制底部横线边缘
        canvas.drawLine(bottomLeftRadius, height, width - bottomRightRadius, height, borderPaint);
        // 绘制右侧竖线边缘
        canvas.drawLine(width, topRightRadius, width, height - bottomRightRadius, borderPaint);
        // 绘制左侧竖线边缘
        canvas.drawLine(0, topLeftRadius, 0, height - bottomLeftRadius, borderPaint);
    }

    /**
     * With a radius of 10, the path runs from (0,10) to (0,0) to (10,0); arcTo then follows the
     * circle in rect (0,0,20,20) from -90 degrees (10,0) back to 180 degrees (0,10). The enclosed
     * shape is the region outside the arc, and that region is erased. The arc starts at the path's
     * current point, so arcTo adds no connecting line.
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius <= 0) {
            return;
        }
        Path path = new Path();
        // 移动光标到扇形左边顶点
        path.moveTo(0, topLeftRadius);
        // 连接到扇形左上顶点
        path.lineTo(0, 0);
        // 连接到扇形右上顶点
        path.lineTo(topLeftRadius, 0);

        RectF rect = new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2);
        // 沿着外边切弧
        path.arcTo(rect, -90, -90);

        // 闭合
        path.close();
        canvas.drawPath(path, cornerPaint);
        drawBorderArc(canvas, rect, 180, 90);
    }

    /**
     * Mirrors the top-left case against the right edge: the arc starts at 0 degrees (width, r),
     * which is the path's current point, and sweeps back to -90 degrees (width - r, 0).
     */
    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius <= 0) {
            return;
        }
        int width = host.getHostView().getWidth();
        Path path = new Path();
        path.moveTo(width - topRightRadius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, topRightRadius);

        RectF rect = new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2);
        // 沿着外边切弧
        path.arcTo(rect, 0, -90);

        // 闭合
        path.close();
        canvas.drawPath(path, cornerPaint);
        drawBorderArc(canvas, rect, 270, 90);
    }

    /**
     * The arc runs from 90 degrees (r, height), the path's last point, to 180 degrees (0, height -
     * r), closing the region below and left of the curve.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius <= 0) {
            return;
        }
        int height = host.getHostView().getHeight();
        Path path = new Path();
        path.moveTo(0, height - bottomLeftRadius);
        path.lineTo(0, height);
        path.lineTo(bottomLeftRadius, height);

        RectF rect = new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height);
        // 沿着外边切弧
        path.arcTo(rect, 90, 90);

        // 闭合
        path.close();
        canvas.drawPath(path, cornerPaint);
        drawBorderArc(canvas, rect, 90, 90);
    }

    /**
     * The arc runs from 0 degrees (width, height - r), the path's last point, to 90 degrees (width
     * - r, height).
     */
    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius <= 0) {
            return;
        }
        int height = host.getHostView().getHeight();
        int width = host.getHostView().getWidth();
        Path path = new Path();
        path.moveTo(width - bottomRightRadius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - bottomRightRadius);

        RectF rect = new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2,
                width, height);
        // 沿着外边切弧
        path.arcTo(rect, 0, 90);

        // 闭合
        path.close();
        canvas.drawPath(path, cornerPaint);
        drawBorderArc(canvas, rect, 0, 90);
    }

    /**
     * Implemented by the view being rounded: drawContent must draw the view's normal content onto
     * the given canvas, and getHostView supplies the width and height that the right and bottom
     * corners and the border lines are placed against.
     */
    public interface RoundCornerHost {
        void onRadiusChanged();

        void drawContent(Canvas canvas);

        View getHostView();
    }
}
