/*
 * Draws a circle with a wobbling phone icon and two centred text lines, and reports shakes read
 * from the accelerometer to a ShakeCallback. init registers the sensor listener and builds the
 * animator at construction, onMeasure lays out every rectangle that onDraw and onTouchEvent read,
 * and attaching to a window starts the rotation animation. bind must be called to set the callback
 * and threshold, otherwise shakes are detected but never reported. Detaching calls release, which
 * unregisters the sensor and drops the animator, so the view does not resume after a later
 * reattach.
 */
package com.elravo.sdk.ui.config.view.shake;

import android.animation.ValueAnimator;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elravo.sdk.R;
import com.elravo.sdk.ui.config.ShakeCallback;
import com.elravo.sdk.ui.config.view.utils.ViewUtils;

/**
 * 摇摇手机开启惊喜
 */
public class ShakeView extends View implements SensorEventListener, ShakeBindable {
    private ShakeCallback listener;
    private Paint paint;
    private Bitmap phoneBitmap;
    private Bitmap circleBitmap;
    private Rect phoneBounds;
    private Rect phoneLocalRect;
    private Rect circleRect;
    private Rect titleRect;
    private Rect subtitleRect;
    private int iconSize;
    /**
     * Phone icon width and height in pixels (30×44 dp); onMeasure centres this box inside the
     * circle.
     */
    private int[] size;
    /**
     * Current phone tilt in degrees, written by the animator's update listener and read by onDraw.
     */
    private float rotation;
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private String title;
    private String subtitle;
    private int titleColor;
    private int subtitleColor;
    private float titleTextSize;
    private float subtitleTextSize;
    private float titleLineHeight;
    private float subtitleLineHeight;
    /**
     * Last visibility passed to onVisibilityChanged; its default of 0 equals VISIBLE, so shakes
     * count before any change arrives.
     */
    private int visibility;

    private static final long ANIMATION_DURATION = 666L;
    private static final long ANIMATION_START_DELAY = 166L;

    private SensorManager sensorManager;
    /**
     * Time of the last reported shake, which triggerShake uses to keep reports at least one second
     * apart.
     */
    private long lastShakeTime = 0L;

    private final float minThreshold = 10;
    private final float defaultThreshold = 13f;
    private float shakeThreshold = defaultThreshold;

    public ShakeView(Context context) {
        super(context);

        init(context);
    }

    public ShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * The sensor is registered here, so readings can arrive as soon as the view exists, before it
     * is attached or bound.
     */
    private void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);

        phoneBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shape_shake_phone);
        circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_shake_circle);
        iconSize = ViewUtils.dpToPx(context, 110);
        size = new int[] {ViewUtils.dpToPx(context, 30), ViewUtils.dpToPx(context, 44)};

        // title text
        titleTextSize = ViewUtils.dpToPx(context, 16);
        subtitleTextSize = ViewUtils.dpToPx(context, 16);

        titleLineHeight = ViewUtils.dpToPx(context, 22);
        subtitleLineHeight = ViewUtils.dpToPx(context, 17);

        paint = new Paint();
        phoneBounds = new Rect();
        phoneLocalRect = new Rect();
        circleRect = new Rect();
        titleRect = new Rect();
        subtitleRect = new Rect();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        title = "摇摇手机 开启惊喜";
        subtitle = "互动跳转详情页面或第三方应用";

        titleColor = Color.parseColor("#ffffff");
        subtitleColor = Color.parseColor("#b2ffffff");

        // Keyframes in degrees: over 666 ms the phone tilts to 20, -30, 20, -10 and back to 0, and
        // with a repeat count of 4 the sequence plays five times in all.
        animator = ValueAnimator.ofFloat(0, 20, -30, 20, -10, 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.setStartDelay(ANIMATION_START_DELAY);
        animator.setRepeatCount(4);
        animator.setRepeatMode(ValueAnimator.RESTART);

        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator value) {
                rotation = (float) value.getAnimatedValue();
                postInvalidate();
            }
        };
        animator.addUpdateListener(updateListener);

        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.hc_splash_shake_layout_bg));
    }

    /**
     * Stores the callback and picks the acceleration threshold. Values at or below 10 sit close to
     * the roughly 9.8 m/s² that gravity alone gives a resting device, so they fall back to 13; for
     * example, 8 becomes 13 while 15 stays 15.
     */
    @Override
    public void bind(ShakeCallback cb, float motionThreshold) {
        listener = cb;

        // for custom shake threshold.
        shakeThreshold = motionThreshold <= minThreshold ? defaultThreshold : motionThreshold;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (circleBitmap != null) {
            canvas.drawBitmap(circleBitmap, null, circleRect, paint);
        }

        if (phoneBitmap != null) {
            // The canvas is moved to the phone's centre before rotating, so phoneLocalRect, which
            // is centred on the origin, spins about the icon's own middle; restore keeps the
            // rotation off the text drawn next.
            canvas.save();
            canvas.translate(phoneBounds.centerX(), phoneBounds.centerY());
            canvas.rotate(rotation);
            canvas.drawBitmap(phoneBitmap, null, phoneLocalRect, paint);
            canvas.restore();
        }

        // Centre alignment makes the x that drawText passes the middle of each line.
        paint.setTextAlign(Paint.Align.CENTER);
        drawText(canvas, paint, title, titleRect, titleTextSize, titleColor, true);
        drawText(canvas, paint, subtitle, subtitleRect, subtitleTextSize, subtitleColor, false);
    }

    private void drawText(Canvas canvas, Paint paint, String text, Rect textRect, float textSize, int textColor, boolean bold) {
        if (bold) {
            paint.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }

        paint.setTextSize(textSize);
        paint.setColor(textColor);

        // Shifts the baseline so the glyphs' full height is centred on the rectangle: with a top
        // of -15 and a bottom of 4, offY is 19/2 - 4 = 5.5, so the baseline sits 5.5 px below the
        // centre.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;
        float newY = textRect.centerY() + offY;
        canvas.drawText(text, textRect.centerX(), newY, paint);
    }

    private void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Reports at most one shake per second. With shakes at 0, 600 and 1200 ms only the first and
     * last fire, because an ignored shake does not move lastShakeTime.
     */
    private void triggerShake() {
        long now = System.currentTimeMillis();
        if (listener != null) {
            if (now - lastShakeTime > 1000) {
                lastShakeTime = now;
                listener.onShake();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches inside the circle reach the default handling; returning false elsewhere
        // leaves the event unconsumed, so views underneath can receive it.
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (circleRect.contains(x, y)) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Stacks the parts from 10 dp down. At density 1 and width 218, the circle spans 54..164 by
     * 10..120 and the phone box 94..124 by 43..87, so both centres meet at (109, 65). The title
     * runs 127..149 after a 7 dp gap and the subtitle 152..169 after a 3 dp gap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();

        int top = ViewUtils.dpToPx(getContext(), 10);
        circleRect.set(w / 2 - iconSize / 2, top, w / 2 + iconSize / 2, top + iconSize);

        top += (iconSize / 2 - size[1] / 2);
        phoneBounds.set(w / 2 - size[0] / 2, top, w / 2 + size[0] / 2, top + size[1]);
        phoneLocalRect.set(-size[0] / 2, -size[1] / 2, size[0] / 2, size[1] / 2);

        // Brings top back to the circle's bottom edge by adding what is left of the icon height
        // after the phone's offset.
        top += (iconSize - (iconSize / 2 - size[1] / 2));

        top += ViewUtils.dpToPx(getContext(), 7);
        titleRect.set(getPaddingLeft(), top, w - getPaddingRight(), top + (int) titleLineHeight);

        top += titleLineHeight + ViewUtils.dpToPx(getContext(), 3);
        subtitleRect.set(getPaddingLeft(), top, w - getPaddingRight(), top + (int) subtitleLineHeight);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Unregisters the sensor, cancels and detaches the animator, and drops both bitmaps. Each step
     * is null-checked, so a repeated call does nothing more; afterwards startAnimation finds no
     * animator and onDraw skips both images.
     */
    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        if (animator != null) {
            animator.cancel();
            if (updateListener != null) {
                animator.removeUpdateListener(updateListener);
            }
            animator = null;
        }
        if (phoneBitmap != null) {
            phoneBitmap = null;
        }
        if (circleBitmap != null) {
            circleBitmap = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        // Readings are ignored unless the view was last reported visible.
        if (visibility != VISIBLE) {
            return;
        }
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];

            // Magnitude of the acceleration vector, gravity included; a resting device reads about
            // 9.8. For example, (3, 4, 12) gives 13, which reaches the default threshold and
            // fires.
            float count = (float) Math.sqrt(x * x + y * y + z * z);
            if (count >= shakeThreshold) {
                triggerShake();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.visibility = visibility;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
