/*
 * Builds filled ShapeDrawable instances, a rounded rectangle or an arc, by giving a new drawable
 * its shape and then setting its paint color. Each call returns a fresh drawable, so changing one
 * returned drawable's paint leaves the others alone.
 */
package com.bravadex.android.utils.drawable;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.RoundRectShape;

public class DrawableFactory {

    /**
     * 创建圆角矩形
     *
     * @param leftTopRadius     左上角半径
     * @param rightTopRadius    右上角半径
     * @param rightBottomRadius 右下角半径
     * @param leftBottomRadius  左下角半径
     * @param color             圆角矩形填充颜色
     */
    public static ShapeDrawable createRoundRectDrawable(int leftTopRadius, int rightTopRadius, int rightBottomRadius, int leftBottomRadius, int color) {
        // RoundRectShape reads eight values as x/y radius pairs, one pair per corner, clockwise
        // from top-left.
        float[] outerR = new float[8];
        // Each corner gets the same x and y radius, so leftTopRadius 8 sets outerR[0] = outerR[1]
        // = 8 and draws a circular corner.
        outerR[1] = outerR[0] = leftTopRadius;
        outerR[3] = outerR[2] = rightTopRadius;
        outerR[5] = outerR[4] = rightBottomRadius;
        outerR[7] = outerR[6] = leftBottomRadius;
        // Null inset and inner radii give a solid shape with no hole cut out.
        RoundRectShape rectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(rectShape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * 创建圆弧
     *
     * @param start      开始角度,以x轴为基准, start>0,顺时针开始角度,<0逆时针.
     * @param sweepAngle 顺时针的扫的角度，<0，逆时针扫
     * @param color      填充颜色
     */
    public static ShapeDrawable createArcDrawable(float start, float sweepAngle, int color) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new ArcShape(start, sweepAngle));
        // Anti-aliasing smooths the curved edge of the arc; the rectangle factory leaves the
        // paint's default setting.
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setColor(color); //画笔填充色
        return shapeDrawable;
    }
}
