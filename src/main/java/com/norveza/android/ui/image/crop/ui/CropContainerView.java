package com.norveza.android.ui.image.crop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norveza.android.ui.image.crop.ui.edge.Edge;
import com.norveza.controller.ui.R;

/**
 * A crop view that shows a draggable image under a crop overlay.
 */
public class CropContainerView extends FrameLayout implements CropOverlayView.CropWindowListener, DragImageView.DragLayoutListener {

  /**
   * One rect is shared by every instance and handed to the overlay when no bitmap is set. Any
   * write to it would affect all views.
   */
  private static final Rect emptyRect = new Rect();


  private CropOverlayView cropOverlayView;

  private int mActionBarHeight;
  private int bottomInset;
  private int minWindowSize;

  private int imageResource = 0;

  private Bitmap mBitmap;

  private DragImageView dragImageView;

  /**
   * 裁剪窗口可用的背景区域
   */
  final Rect backgroundWindowRect = new Rect();

  /**
   * 背景图片的区域范围
   */
  final Rect bitmapRect = new Rect();

  /**
   * 累计旋转角度
   */
  private int degreesRotated = 0;

  /**
   * The guidelines mode passed to the overlay.
   */
  private int guidelinesMode = 0;

  /**
   * Whether the aspect ratio is fixed or not; true fixes the aspect ratio, while
   * false allows it to be changed.
   */
  private boolean fixedAspectRatio = false;

  /**
   * The X value of the initial aspect ratio.
   */
  private int aspectRatioX = 1;

  /**
   * The Y value of the initial aspect ratio.
   */
  private int aspectRatioY = 1;

  public CropContainerView(Context context) {
    super(context);
    init(context);
  }

  public CropContainerView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Initialize the guidelines mode
    this.guidelinesMode = 0;

    // Initialize fixed aspect ratio to false
    this.fixedAspectRatio = false;

    // Initialize default aspect ratio values - a 1:1 aspect ratio.
    this.aspectRatioX = 1;
    this.aspectRatioY = 1;

    // Initialize the image resource to none
    this.imageResource = 0;

    init(context);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putParcelable("instanceState", super.onSaveInstanceState());
    // Only the rotation is saved, not the bitmap, so a restore can reapply it only when a bitmap
    // is already set.
    bundle.putInt("DEGREES_ROTATED", degreesRotated);
    return bundle;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      if (mBitmap != null) {
        int degrees = bundle.getInt("DEGREES_ROTATED");
        degreesRotated = degrees;
        this.rotateImage(degrees);
        // rotateImage adds degrees to the counter. Assigning again keeps the saved value instead
        // of twice it.
        degreesRotated = degrees;
      }

      Parcelable instanceState = bundle.getParcelable("instanceState");
      super.onRestoreInstanceState(instanceState);
    } else {
      super.onRestoreInstanceState(state);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Log.d("CropContainerView", "onMeasure");
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Set initial width to the measured width
    int desiredWidth = widthSize;
    // Height available for the image
    int desiredHeight;

    if (mBitmap != null) {
      //Image's width and height
      if (heightSize == 0) {
        // A zero height, as with an unspecified spec, falls back to the bitmap height.
        heightSize = mBitmap.getHeight();
      }
      desiredHeight = heightSize;
      desiredHeight -= mActionBarHeight;
      desiredHeight -= this.bottomInset;

      //height/width
      double wu = (double) mBitmap.getHeight() / (double) mBitmap.getWidth();
      //heightAccordingToWidth
      int hBasedOnWidth = (int) (desiredWidth * wu);

      // Fit by height when the width-based height does not fit. For a 1000x2000 bitmap, width 1080
      // and 1500 px available: 2160 > 1500, so the width becomes 1000 * 1500 / 2000 = 750.
      if (hBasedOnWidth > desiredHeight) {
        desiredWidth = mBitmap.getWidth() * desiredHeight / mBitmap.getHeight();

        // Raising one side to the minimum recomputes the other from the ratio. The result can
        // exceed the available space.
        if (desiredWidth < minWindowSize) {
          desiredWidth = minWindowSize;
          desiredHeight = (int) (desiredWidth * wu);
        }
      } else {

        desiredHeight = hBasedOnWidth;

        if (desiredHeight < minWindowSize) {
          desiredHeight = minWindowSize;
          desiredWidth = mBitmap.getWidth() * desiredHeight / mBitmap.getHeight();
        }
      }
      //Set layoutParam
      if (desiredWidth > 0 && desiredHeight > 0) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) dragImageView.getLayoutParams();
        layoutParams.width = desiredWidth;
        layoutParams.height = desiredHeight;
        layoutParams.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(layoutParams);
        dragImageView.setParentWidth(widthSize);
        dragImageView.setParentHeight(heightSize);
      }

      // The drag view params are updated before this call, so the children are measured at the new
      // size.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      this.backgroundWindowRect.left = 0;
      this.backgroundWindowRect.top = mActionBarHeight;
      this.backgroundWindowRect.right = widthSize;
      this.backgroundWindowRect.bottom = heightSize - this.bottomInset;
      this.cropOverlayView.setBackgroundWindowRect(backgroundWindowRect);

      // The bitmap rect is kept at least half a corner inside the view and the vertical insets,
      // e.g. 16 px for a 32 px corner.
      int cornerSize = cropOverlayView.getCropCornerSize() / 2;
      bitmapRect.left = (widthSize - desiredWidth) / 2;
      if (bitmapRect.left < cornerSize) {
        bitmapRect.left = cornerSize;
      }
      bitmapRect.top = (heightSize - desiredHeight) / 2;
      if (bitmapRect.top < mActionBarHeight + cornerSize) {
        bitmapRect.top = mActionBarHeight + cornerSize;
      }
      bitmapRect.right = (widthSize + desiredWidth) / 2;
      if (bitmapRect.right > widthSize - cornerSize) {
        bitmapRect.right = widthSize - cornerSize;
      }
      bitmapRect.bottom = (heightSize + desiredHeight) / 2;
      if (bitmapRect.bottom > heightSize - bottomInset - cornerSize) {
        bitmapRect.bottom = heightSize - bottomInset - cornerSize;
      }

      this.cropOverlayView.setBitmapRect(bitmapRect);
      setMeasuredDimension(widthSize, heightSize);
    } else {
      this.cropOverlayView.setBitmapRect(emptyRect);
      setMeasuredDimension(widthSize, heightSize);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Every touch is intercepted, so children never receive events directly. onTouchEvent forwards
    // each event to both views.
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    super.onTouchEvent(event);

    if (isEnabled()) {
      // The drag view handles each event before the overlay does.
      this.dragImageView.onTouchEvent(event);
      this.cropOverlayView.onTouchEvent(event);
    }
    // The event stream is consumed even when the view is disabled.
    return true;
  }

  public int getImageResource() {
    return imageResource;
  }

  /**
   * Sets a Bitmap as the content of this CropContainerView.
   *
   * @param bitmap the Bitmap to set
   */
  public void setImageBitmap(Bitmap bitmap) {
    this.mBitmap = bitmap;
    this.dragImageView.setImageBitmap(bitmap);
    if (cropOverlayView != null) {
      // During init this runs before the overlay is looked up, so the overlay can still be null
      // here.
      this.cropOverlayView.resetCropWindow();
    }
  }

  /**
   * Sets a Drawable resource as the content of this CropContainerView.
   *
   * @param resId the drawable resource ID to set
   */
  public void setImageResource(int resId) {
    // A zero id is ignored. init passes the default 0, so nothing is decoded there.
    if (resId != 0) {
      setImageBitmap(BitmapFactory.decodeResource(this.getResources(), resId));
    }
  }

  /**
   * 获取剪切后的图片
   */
  public Bitmap getCroppedImage() {
    Bitmap bitmap = dragImageView.getCurrentBitmap();

    if (bitmap == null) {
      return null;
    }

    Point imageViewPoint = new Point(dragImageView.getLeft(), dragImageView.getTop());
    Rect cropWindowRect = new Rect();
    // Left and top round up and right and bottom round down, so the integer rect never extends
    // past the window.
    cropWindowRect.left = (int) Math.ceil(Edge.LEFT.getCoordinate());
    cropWindowRect.top = (int) Math.ceil(Edge.TOP.getCoordinate());
    cropWindowRect.right = (int) Math.floor(Edge.RIGHT.getCoordinate());
    cropWindowRect.bottom = (int) Math.floor(Edge.BOTTOM.getCoordinate());

    // Get the crop window rect relative to the image view.
    Rect actualCropRect = new Rect();
    actualCropRect.left = cropWindowRect.left - imageViewPoint.x;
    actualCropRect.right = cropWindowRect.right - imageViewPoint.x;
    actualCropRect.top = cropWindowRect.top - imageViewPoint.y;
    actualCropRect.bottom = cropWindowRect.bottom - imageViewPoint.y;
    // A window starting above or left of the image view is clamped to the bitmap origin.
    actualCropRect.left = actualCropRect.left < 0 ? 0 : actualCropRect.left;
    actualCropRect.top = actualCropRect.top < 0 ? 0 : actualCropRect.top;

    int cropW = cropWindowRect.right - cropWindowRect.left;
    int cropH = cropWindowRect.bottom - cropWindowRect.top;

    // cropWindowRect的长（宽）超出图片的长（宽）时，
    // 将cropW（H）置成原始图片的长（宽）
    if (cropW > bitmap.getWidth()) {
      cropW = bitmap.getWidth();
    }
    if (cropH > bitmap.getHeight()) {
      cropH = bitmap.getHeight();
    }
    // Keeps left + cropW within the bitmap width. With width 800, left 700 and cropW 200, cropW
    // becomes 100.
    if (actualCropRect.left + cropW > bitmap.getWidth()) {
      cropW = bitmap.getWidth() - actualCropRect.left;
    }
    if (actualCropRect.top + cropH > bitmap.getHeight()) {
      cropH = bitmap.getHeight() - actualCropRect.top;
    }

    // Crop the subset from the original Bitmap.
    Bitmap cropBitmap = Bitmap.createBitmap(bitmap, actualCropRect.left, actualCropRect.top, cropW, cropH);

    // The source bitmap is recycled unless createBitmap returned it unchanged, which it can when
    // the region covers the whole source.
    if (bitmap != cropBitmap && !bitmap.isRecycled()) {
      bitmap.recycle();
    }
    return cropBitmap;
  }

  /**
   * Sets the guidelines mode of the crop overlay.
   *
   * @param guidelinesMode the guidelines mode
   */
  public void setGuidelines(int guidelinesMode) {
    this.cropOverlayView.setGuidelines(guidelinesMode);
  }

  /**
   * Sets whether the aspect ratio is fixed or not; true fixes the aspect
   * ratio, while false allows it to be changed.
   *
   * @param fixedAspectRatio Sets whether the aspect ratio is fixed or not; true fixes
   *                         the aspect ratio, while false allows it to be changed.
   */
  public void setFixedAspectRatio(boolean fixedAspectRatio) {
    this.cropOverlayView.setFixedAspectRatio(fixedAspectRatio);
  }

  /**
   * Rotates the image by the given degrees.
   *
   * @param degrees Integer specifying the degrees to rotate.
   */
  public void rotateImage(int degrees) {

    // rotateBitmap recycles the previous mBitmap when it creates a new one, so older references to
    // it become unusable.
    Bitmap previous = mBitmap;
    mBitmap = rotateBitmap(mBitmap, degrees);

    setImageBitmap(mBitmap);

    // The same instance back means the bitmap was not rotated, so the counter stays.
    if (previous != null && mBitmap == previous) {
      return;
    }
    this.degreesRotated += degrees;
    // The result stays between -359 and 359: 270 + 180 gives 90, and -90 stays -90.
    this.degreesRotated = this.degreesRotated % 360;
  }

  /**
   * 设置是否绘制裁剪框的角
   *
   * @param uniform 是否绘制角
   */
  public void setDrawCornerFlag(boolean uniform) {
    this.cropOverlayView.setDrawCornerFlag(uniform);
  }

  @Override
  public void onCropWindowChanged(Rect maxCropWindowRect) {
    this.dragImageView.setCropWindowRect(maxCropWindowRect);
  }

  @Override
  public void onDragViewLayoutChanged(boolean changed, int left, int top, int right, int bottom) {

    Rect rect = new Rect(left, top, right, bottom);

    // The same half-corner clamp as in onMeasure, using the current view size.
    int cornerSize = cropOverlayView.getCropCornerSize() / 2;
    rect.left = left < cornerSize ? cornerSize : left;
    rect.right = right > getWidth() - cornerSize ? getWidth() - cornerSize : right;
    rect.top = top < mActionBarHeight + cornerSize ? mActionBarHeight + cornerSize : top;
    rect.bottom = bottom > getHeight() - bottomInset - cornerSize ? getHeight() - bottomInset - cornerSize :
      bottom;
    this.cropOverlayView.updateImageRect(rect, false);
  }

  private void init(Context mContext) {
    mActionBarHeight = 0;
    this.bottomInset = 0;
    minWindowSize = getContext().getResources().getDimensionPixelSize(R.dimen.edit_image_crop_window_min_size);
    View v = LayoutInflater.from(mContext).inflate(R.layout.edit_image_crop_view, this, true);
    dragImageView = v.findViewById(R.id.edit_image_drag_view);
    dragImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    dragImageView.setOnDragViewLayoutChangedListener(this);
    dragImageView.setVerticalInsets(mActionBarHeight, bottomInset);
    // imageResource is 0 here, so nothing is decoded, and cropOverlayView is still null.
    setImageResource(imageResource);
    cropOverlayView = v.findViewById(R.id.edit_image_crop_overlay_view);
    cropOverlayView.initAttributes(guidelinesMode, fixedAspectRatio, aspectRatioX, aspectRatioY);
    cropOverlayView.setOnCropWindowChangedListener(this);
  }

  /**
   * Sets the crop window's size in pixels, which is then the cropped image's size; a size that is
   * not positive leaves the window to the image and the aspect ratio.
   */
  public void setCropSize(int cropWidth, int cropHeight) {
    cropOverlayView.setCropSize(cropWidth, cropHeight);
  }

  public void setCropWindowChangeEnabled(boolean enabled) {
    cropOverlayView.setCropWindowChangeEnabled(enabled);
  }

  /**
   * Sets the aspect ratio of the crop window. Values that are not positive are ignored.
   *
   * @param aspectRatioX int that specifies the new X value of the aspect ratio
   * @param aspectRatioY int that specifies the new Y value of the aspect ratio
   */
  public void setAspectRatio(int aspectRatioX, int aspectRatioY) {

    // Non-positive values are ignored, so the ratio never has a zero or negative term.
    if (aspectRatioX > 0 && aspectRatioY > 0) {
      cropOverlayView.setAspectRatio(
        aspectRatioX,
        aspectRatioY);
    }
  }

  public static Bitmap rotateBitmap(Bitmap src, int degrees) {
    // Zero degrees or a null source returns the same instance untouched.
    if (degrees == 0 || src == null) {
      return src;
    }
    Matrix matrix = new Matrix();
    // The rotation is about the bitmap center. For 90 or 270 degrees, the result swaps width and
    // height.
    matrix.setRotate(degrees, src.getWidth() / 2f, src.getHeight() / 2f);
    try {
      Bitmap b2 = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
      // src is recycled only when a new bitmap was made, and callers must then use the returned
      // one.
      if (src != b2) {
        src.recycle();
        src = b2;
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    return src;
  }
}
