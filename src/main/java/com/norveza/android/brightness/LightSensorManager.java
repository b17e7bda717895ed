/*
 * Wraps an AutomaticBrightnessController that runs on its own HandlerThread. The controller's
 * 0–255 values are turned into a 0–100 target, and the value given to the listener moves toward
 * that target in steps of at most one unit every 30 ms, driven by SafeHandler messages. start2 and
 * stop bracket a session; start2 is ignored while a session is running.
 */
package com.norveza.android.brightness;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bravadex.android.utils.LazyValue;
import com.norveza.support.global.app.SafeHandler;

public class LightSensorManager implements SafeHandler.MessageListener {

    private static final LazyValue<LightSensorManager> mInstance = new LazyValue<LightSensorManager>() {
        @Override
        protected LightSensorManager create(Object... args) {
            return new LightSensorManager();
        }
    };
    private final String TAG = "LightSensorManager";
    private SensorManager sensorManager;
    private AutomaticBrightnessController autoBrightnessController;
    private boolean mHasStarted = false;
    private Handler mHandler = new SafeHandler(this);
    private HandlerThread mHandlerThread;
    /**
     * Target level on the 0–100 scale; it is -1 until the controller reports or after a caller
     * resets it.
     */
    private float currentBrightness = -1;
    /**
     * The value last handed to the listener. Stepping happens only while this is above 0, so from
     * -1 the first report jumps straight to the target.
     */
    private float smoothedBrightness = -1;
    private SmoothBrightnessListener listener;

    public static LightSensorManager getInstance() {
        return mInstance.get();
    }

    private LightSensorManager() {

    }

    public void start2(Context context, SmoothBrightnessListener listener) {
        if (mHasStarted) {
            return;
        }

        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
        mHandlerThread = new HandlerThread("automatic_brightness");
        mHandlerThread.start();
        autoBrightnessController = new AutomaticBrightnessController(context, sensorManager, mHandlerThread.getLooper(), new AutomaticBrightnessController.BrightnessCallback() {
            @Override
            public void onBrightnessChanged(int brightness) {
                // Example: 128 gives 128 / 255 × 100 = 50.19, which truncates to 50. Pending steps
                // are dropped so stepping restarts from the current smoothed value.
                currentBrightness = ((int) (brightness / 255.0f * 100));
                mHandler.removeMessages(MSG_SHOW_BRIGHTNESS);
                mHandler.removeMessages(MSG_SMOOTH_BRIGHTNESS);
                mHandler.sendEmptyMessage(MSG_SHOW_BRIGHTNESS);
            }

        }, currentBrightness == -1);
        autoBrightnessController.setEnabled(true);
        mHasStarted = true;
    }

    public void stop() {
        // A stop without an active session does nothing.
        if (!mHasStarted || sensorManager == null) {
            return;
        }
        listener = null;
        mHasStarted = false;
        // The controller is disabled, which unregisters its sensor listener, before its looper
        // thread quits.
        autoBrightnessController.setEnabled(false);
        autoBrightnessController = null;
        mHandlerThread.quit();
        mHandlerThread = null;
        sensorManager = null;
        mHandler.removeMessages(MSG_SHOW_BRIGHTNESS);
        mHandler.removeMessages(MSG_SMOOTH_BRIGHTNESS);
    }

    private static final int MSG_SHOW_BRIGHTNESS = 1;
    private static final int MSG_SMOOTH_BRIGHTNESS = 2;

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            if (msg.what == MSG_SHOW_BRIGHTNESS) {
                dispatchBrightnessStep();
            } else if (msg.what == MSG_SMOOTH_BRIGHTNESS) {
                // Steps continue only while a listener exists, so after stop clears it the chain
                // of delayed messages ends.
                if (null != listener) {
                    listener.onSmoothBrightness(smoothedBrightness);
                    dispatchBrightnessStep();
                }
            }
        }
    }

    public void dispatchBrightnessStep() {
        // Example: a target of 50 and a smoothed value of 47.5 step to 48.5, then 49.5, then 50;
        // at a gap of 0.1 or less, the value snaps to the target and is reported.
        if (Math.abs(currentBrightness - smoothedBrightness) > 0.1f && smoothedBrightness > 0) {
            if (currentBrightness > smoothedBrightness) {
                smoothedBrightness += Math.min(1, currentBrightness - smoothedBrightness);
            } else {
                smoothedBrightness -= Math.min(1, smoothedBrightness - currentBrightness);
            }
            //逐步过渡到目标亮度
            mHandler.sendEmptyMessageDelayed(MSG_SMOOTH_BRIGHTNESS, 30);
            return;
        }
        //已经停止
        float targetBrightness = currentBrightness;
        smoothedBrightness = targetBrightness;
        if (null != listener) {
            listener.onSmoothBrightness(smoothedBrightness);
        }
    }


    /**
     * Values below 5 are raised to 5, which keeps the value positive so dispatchBrightnessStep
     * steps toward the target instead of jumping.
     */
    public void setSmoothedBrightness(float value) {
        if (value < 5) {
            smoothedBrightness = 5;
        } else {
            smoothedBrightness = value;
        }

    }

    public float getCurrentBrightness() {
        return currentBrightness;
    }

    public void setCurrentBrightness(float currentBrightness) {
        this.currentBrightness = currentBrightness;
    }

    public interface SmoothBrightnessListener {
        void onSmoothBrightness(float value);
    }

}
