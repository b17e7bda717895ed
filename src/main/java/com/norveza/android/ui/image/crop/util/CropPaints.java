package com.norveza.android.ui.image.crop.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Creates the paints and sizes used by the CropOverlayView.
 */
public class CropPaints {

  /**
   * Creates the Paint object for drawing the crop window border.
   */
  public static Paint createBorderPaint(Context context, boolean add) {

    float borderThickness = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      getBorderThickness(),
      context.getResources().getDisplayMetrics());

    // When add is true, the width is one raw pixel at every density. Otherwise it is 2 dp
    // converted to pixels.
    float borderWidth = add ? 1 : borderThickness;

    Paint paint = new Paint();
    paint.setColor(Color.parseColor("#FFFFFFFF"));
    paint.setStrokeWidth(borderWidth);
    paint.setStyle(Paint.Style.STROKE);
    return paint;
  }

  /**
   * Creates the Paint object for drawing the guidelines.
   */
  public static Paint createGuidelinePaint() {

    Paint paint = new Paint();

    paint.setColor(Color.parseColor("#FFFFFFFF"));
    // The stroke width is one raw pixel and is not scaled by density.
    paint.setStrokeWidth(1);
    return paint;
  }

  /**
   * Creates the Paint object for drawing the overlay.
   */
  public static Paint createOverlayPaint(Context context) {
    Paint paint = new Paint();
    // Alpha 0x5e is 94 of 255, so the overlay is about 37% opaque black.
    paint.setColor(Color.parseColor("#5e000000"));
    return paint;
  }

  /**
   * Creates the Paint object for drawing the corner of the crop window.
   */
  public static Paint createCornerPaint(Context context) {

    float lineSize = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      getCornerThickness(),
      context.getResources().getDisplayMetrics());

    Paint paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setAntiAlias(true);
    return paint;
  }

  /**
   * Gets the height of the corner of the crop window.
   */
  public static float getCornerSize(Context context) {
    // 10.7 dp in pixels, e.g. about 32 px at density 3.0.
    return TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      10.7f,
      context.getResources().getDisplayMetrics());
  }

  /**
   * Gets the thickness of the corner line.
   */
  public static float getCornerThickness() {
    // Values are in dp. Callers convert them with applyDimension.
    return 5f;
  }
  /**
   * Gets the thickness of the border line.
   */
  public static float getBorderThickness() {
    return 2f;
  }
}
