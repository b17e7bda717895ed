/*
 * Draws one bitmap at its natural size through a Paint with dithering and filtering, and reports
 * the bitmap's dimensions as both intrinsic and minimum size; alpha and the color filter are
 * applied to that Paint.
 */
package com.norveza.image.browser.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SimpleBitmapDrawable extends Drawable {

	/**
	 * Set once in the constructor and left at 0 when the bitmap is null.
	 */
	protected int width = 0;
	protected int height = 0;

	protected Paint mPaint;
	protected Bitmap mBitmap;
	
	public SimpleBitmapDrawable(final Bitmap bitmap) {
		mBitmap = bitmap;
		if (mBitmap != null) {
			width = mBitmap.getWidth();
			height = mBitmap.getHeight();
		}
		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		// The bitmap is drawn at the canvas origin and the drawable's bounds are ignored; a null
		// or recycled bitmap draws nothing.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
