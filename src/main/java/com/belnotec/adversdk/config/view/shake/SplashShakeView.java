/*
 * Draws a fixed-height shake prompt centered across its width: a circle image, a phone icon that
 * wobbles under a rotation animation, and a bold title above a lighter subtitle. onMeasure
 * computes every drawing rectangle, so onDraw only paints them. Attaching to a window registers an
 * accelerometer listener and starts the wobble. The first reading whose total acceleration reaches
 * the threshold calls the shake listener once. Detaching calls recycle, which unregisters the
 * sensor, cancels the animation and drops both bitmaps.
 */
package com.belnotec.adversdk.config.view.shake;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belnotec.adversdk.config.R;
import com.belnotec.adversdk.config.a.DisplayUtil;
import com.belnotec.adversdk.config.ConfigCallback;

public class SplashShakeView extends View implements SensorEventListener {

    private ConfigCallback shakeListener;

    private SensorManager sensorManager;
    /**
     * 标准重力加速度G值
     */
    private final float baseValue = 10.0f;

    /**
     * Compared with the length of the acceleration vector in m/s², which is about 9.8 when the
     * phone lies still, so the default of 13 needs a clear shake.
     */
    private float shakeThreshold;
    private final float defaultThreshold = 13.0f;
    /**
     * Set on the first qualifying reading and not cleared in this class, so the callback fires at
     * most once per view.
     */
    private boolean shakeNotified;

    /**
     * 组件高度
     */
    private int viewHeight;

    private ValueAnimator shakeAnimator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * Current wobble angle in degrees, written by the animator and read by onDraw.
     */
    private float rotation;

    private Bitmap phoneBitmap;
    private Bitmap circleBitmap;
    private int circleSize;

    private String titleText;
    private String subtitleText;

    private Paint mPaint;
    /**
     * 摇摇手机图标bounds
     */
    private Rect phoneBounds;
    private Rect phoneDrawRect;

    private Rect circleRect;

    /**
     * 摇摇手机标题
     */
    private Rect titleBounds;
    private int titleColor;
    private float titleTextSize;
    private float titleHeight;

    /**
     * 摇摇手机副标题
     */
    private Rect subtitleBounds;
    private int subtitleColor;
    private float subtitleTextSize;
    private float subtitleHeight;
    /**
     * 摇一摇图标宽高
     */
    private int[] iconSize;

    public SplashShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SplashShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        shakeThreshold = defaultThreshold;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        Resources resources = context.getResources();
        // 摇摇手机图标
        phoneBitmap = BitmapFactory.decodeResource(resources, R.drawable.shape_shake_phone);
        circleBitmap = BitmapFactory.decodeResource(resources, R.drawable.splash_shake_circle);
        circleSize = DisplayUtil.dip2px(context, 110);

        viewHeight = DisplayUtil.dip2px(context, 180);
        iconSize = new int[]{DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 44)};

        titleTextSize = DisplayUtil.dip2px(context, 16);
        subtitleTextSize = DisplayUtil.dip2px(context, 16);

        titleHeight = DisplayUtil.dip2px(context, 22);
        subtitleHeight = DisplayUtil.dip2px(context, 17);

        mPaint = new Paint();
        phoneBounds = new Rect();
        phoneDrawRect = new Rect();
        circleRect = new Rect();

        titleBounds = new Rect();
        subtitleBounds = new Rect();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        titleText = "摇摇手机 开启惊喜";
        subtitleText = "互动跳转详情页面或第三方应用";
        titleColor = Color.parseColor("#ffffff");
        subtitleColor = Color.parseColor("#b2ffffff");

        // 摇摇手机旋转动画
        shakeAnimator = ValueAnimator.ofFloat(0f, 20f, -30f, 20f, -10f, 0f);
        shakeAnimator.setDuration(666);// 单次摇晃动画
        shakeAnimator.setStartDelay(166);
        shakeAnimator.setRepeatCount(4);
        shakeAnimator.setRepeatMode(ValueAnimator.RESTART);
        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                // postInvalidate can be called from any thread, unlike invalidate.
                postInvalidate();
            }
        };
        shakeAnimator.addUpdateListener(updateListener);
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.hc_splash_shake_layout_bg));
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背景合适缩放
        if (circleBitmap != null)
            canvas.drawBitmap(circleBitmap, null, circleRect, mPaint);
        // 绘制摇摇手机图标
        if (phoneBitmap != null) {
            canvas.save();
            // The canvas origin moves to the icon center before rotating, so the icon turns about
            // its own center; phoneDrawRect is centered on that origin to match.
            canvas.translate(phoneBounds.centerX(), phoneBounds.centerY());
            canvas.rotate(rotation);
            canvas.drawBitmap(phoneBitmap, null, phoneDrawRect, mPaint);
            // restore undoes the translate and rotate so the text below is drawn upright.
            canvas.restore();
        }
        // Center alignment makes the x passed to drawText the horizontal middle of each text box.
        mPaint.setTextAlign(Paint.Align.CENTER);

        drawText(canvas, mPaint, titleText, titleBounds, titleTextSize, titleColor, true);

        drawText(canvas, mPaint, subtitleText, subtitleBounds, subtitleTextSize, subtitleColor, false);
    }

    private void drawText(Canvas canvas, Paint mPaint, String text, Rect rect, float textSize, int textColor, boolean isBold) {
        if (isBold) {
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            mPaint.setTypeface(Typeface.DEFAULT);
        }
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        //drawText 设置y时 可以控制baseLine
        float baseLine = (metrics.bottom - metrics.top) / 2 - metrics.bottom;
        canvas.drawText(text, rect.centerX(), rect.centerY() + baseLine, mPaint);
    }

    private void startAnimation() {
        if (null != shakeAnimator) {
            shakeAnimator.start();
        }
    }

    /**
     * 通知摇动回调
     */
    private void notifyShake() {
        if (null != shakeListener) {
            shakeListener.onConfigReady();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int y = 0;
        y += DisplayUtil.dip2px(getContext(), 10);
        // The circle is a circleSize square placed 10dp below the top and centered on the width.
        circleRect.set(width/2 - circleSize/2,y,width/2+circleSize/2,y+circleSize);

        // Moves y down so the icon's vertical middle meets the circle's: half the circle size
        // minus half the icon height.
        y += circleSize/2 - iconSize[1]/2;
        phoneBounds.set(width/2 - iconSize[0]/2,y,width/2+iconSize[0]/2,y+iconSize[1]);
        // Same size as phoneBounds but centered on (0,0), for drawing after onDraw has translated
        // to the icon center.
        phoneDrawRect.set(-iconSize[0]/2,-iconSize[1]/2,iconSize[0]/2, iconSize[1]/2);
        // y restarts from the top so the title sits 7dp below the circle's bottom and the subtitle
        // 3dp below the title.
        y = DisplayUtil.dip2px(getContext(), 10);
        y += circleSize;
        y += DisplayUtil.dip2px(getContext(), 7);
        titleBounds.set(getPaddingLeft(),y,width-getPaddingRight(),y + (int)titleHeight);
        y += titleHeight + DisplayUtil.dip2px(getContext(), 3);
        subtitleBounds.set(getPaddingLeft(),y,width-getPaddingRight(),y + (int)subtitleHeight);
        setMeasuredDimension(widthMeasureSpec, viewHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // recycle sets the manager to null, so a view attached again fetches it anew.
        if (null == sensorManager) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        // Does nothing after recycle, because the animator is then null.
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * Releases what attaching set up; after it runs, onDraw skips both images and a later attach
     * no longer animates.
     */
    public void recycle() {
        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        if (null != shakeAnimator) {
            shakeAnimator.cancel();
            if (null != updateListener) {
                shakeAnimator.removeUpdateListener(updateListener);
            }
            shakeAnimator = null;
        }
        if (phoneBitmap != null) {
            phoneBitmap = null;
        }
        if (circleBitmap != null) {
            circleBitmap = null;
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // Length of the acceleration vector with gravity included: x 0, y 9.8 and z 8.6 give
            // the square root of 170, about 13.04, which reaches the default threshold of 13.
            float sqrtVal = (float) Math.sqrt(x * x + y * y + z * z);
            if (sqrtVal >= shakeThreshold && !shakeNotified) {
                shakeNotified = true;
                notifyShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
