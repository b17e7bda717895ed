package com.norveza.android.brightness;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.norveza.controller.ui.R;
import com.norveza.support.global.AppLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Controls the screen brightness when the user has requested automatic brightness. Light sensor
 * samples are kept for a short horizon and averaged with time-based weights; when the ambient lux
 * crosses the brightening or darkening threshold for longer than the debounce time, the new value
 * is mapped to a screen brightness through a piecewise linear function and reported to the callback.
 */
public class AutomaticBrightnessController {
    /**
     * Backlight values run from 0 to 255. The curve stores them divided by this value.
     */
    private static final int MAX_BRIGHTNESS = 255;
    private static final String TAG = "AutomaticBrightnessController";
    // What we use to distribute the light sensor data
    private final SensorEventListener sensorListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Sensor events delivered while the controller is disabled are ignored.
            if (!enabled) {
                return;
            }
            // Uses uptime, the same clock the handler's sendEmptyMessageAtTime uses, so sample
            // times and scheduled updates can be compared directly.
            long time = SystemClock.uptimeMillis();
            // get the light sensor reading
            float value = event.values[0];
            handleSensorValue(time, value);
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // The sensor manager.
    private final SensorManager sensorManager;
    // The light sensor, or null if not available.
    private final Sensor lightSensor;
    // The auto backlight brightness mapping.
    private final PiecewiseMapper brightnessMapper;
    // The handler
    private final UpdateHandler handler;
    private final BrightnessCallback callback;
    // The minimum and maximum screen brightnesses.
    private final int minBrightness;
    private final int maxBrightness;
    // How often we sample the light sensor for new readings.
    private final int lightSensorRate;
    // Warm-up time of the light sensor after enabling, in millis.
    private int warmupTime;
    private boolean warmedUp;
    // Debounce times before a brightening or darkening change takes effect.
    private final long brighteningDebounce;
    private final long darkeningDebounce;
    private final boolean resetAmbientLux;
    // The current screen brightness level.
    private int lastBrightness = -1;
    // The last ambient lux value.
    private float ambientLux;
    // The ambient lux that we need to reach in order to change the brightness level.
    // This is the current threshold that the ambient lux must exceed or fall under before
    // we bother recomputing the ambient brightness.
    private float brighteningThreshold;
    private float darkeningThreshold;
    // True if automatic brightness is enabled and the sensor is being listened to.
    private boolean enabled;
    // Recent ambient light samples.
    private LuxSampleBuffer lineBuffer;
    // Time at which automatic brightness was enabled.
    private long enableTimeMillis;
    private Lock lock = new ReentrantLock();

    public AutomaticBrightnessController(Context context, SensorManager sensorManager,
                                         Looper looper, BrightnessCallback callback, boolean useFastAdjust) {
        this.sensorManager = sensorManager;
        this.callback = callback;
        minBrightness = 0;
        maxBrightness = MAX_BRIGHTNESS;

        // Find the array of brightness levels
        int[] defaultLevels = context.getResources().getIntArray(
                        R.array.config_autoBrightnessLevels);
        // The platform resource is used when it exists. Otherwise the app's own array is used.
        int[] levels = getSystemIntArray(context, "config_autoBrightnessLevels", defaultLevels);
        int[] defaultLcdValues = context.getResources().getIntArray(R.array.config_autoBrightnessLightValues);
        int[] lcdValues = getSystemIntArray(context, "config_autoBrightnessLcdBacklightValues", defaultLcdValues);

        // Sanity check the array.
        // 亮度值个数必须比等级个数多一，否则使用应用内置配置
        if (lcdValues.length != levels.length + 1) {
            levels = context.getResources().getIntArray(R.array.config_autoBrightnessLevels);
            lcdValues = context.getResources().getIntArray(R.array.config_autoBrightnessLightValues);
        }

        // Build the mapping from light sensor reading to brightness.
        PiecewiseMapper mapper = buildMapper(levels, lcdValues);
        if (mapper == null) {
            // The platform curve was rejected, so the app's own arrays are used instead.
            mapper = buildMapper(context.getResources().getIntArray(R.array.config_autoBrightnessLevels),
                    context.getResources().getIntArray(R.array.config_autoBrightnessLightValues));
        }
        brightnessMapper = mapper;

        // Initialize the rest of the brightness curve parameters.
        lightSensorRate = getSystemInteger(context, "config_autoBrightnessLightSensorRate", 250);
        // Brightening waits 4 s by default and darkening waits 8 s, so the screen dims more slowly
        // than it brightens.
        brighteningDebounce = getSystemInteger(context, "config_autoBrightnessBrighteningLightDebounce", 4 * 1000);
        darkeningDebounce = getSystemInteger(context, "config_autoBrightnessDarkeningLightDebounce", 8 * 1000);
        this.resetAmbientLux = useFastAdjust;
        warmupTime = getSystemInteger(context, "config_lightSensorWarmupTime", 0);


        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // Initialize the handler.
        handler = new UpdateHandler(looper);
        //初始化队列
        lineBuffer = new LuxSampleBuffer(lightSensorRate);
    }

    /**
     * 打开或关闭自动调节
     */
    public void setEnabled(boolean enable) {
        // Update the filter behavior.
        if (enable) {
            enabled = enable;
            // With fast adjust, warmedUp starts false. After warmupTime the current estimate is
            // adopted and reported at once, without the debounce. Without fast adjust, the
            // existing thresholds apply, so the first change waits the full debounce.
            warmedUp = !resetAmbientLux;
            enableTimeMillis = SystemClock.uptimeMillis();
            // The sampling period is given in microseconds: 250 ms becomes 250000. Events are
            // delivered on the handler's looper, so sensor events and timer messages run on the
            // same thread.
            sensorManager.registerListener(sensorListener, lightSensor, 1000 * lightSensorRate, handler);
        } else {
            enabled = enable;
            // Resetting lastBrightness makes the next enable report its value even if that value
            // has not changed.
            lastBrightness = -1;
            lineBuffer.clear();
            // Drops the pending timer so no update runs after the controller is disabled.
            handler.removeMessages(MSG_UPDATE_AMBIENT_LUX);
            sensorManager.unregisterListener(sensorListener);
        }
    }

    // Builds the piecewise linear mapping from ambient brightness to screen brightness.
    private static PiecewiseMapper buildMapper(int[] lightLuxLevels, int[] lcdBrightnessValues) {
        try {
            // lcdBrightnessValues.size() == lightLuxLevels.size() + 1.
            // The first point is placed at 0 lux.
            float[] x = new float[lcdBrightnessValues.length];
            float[] y = new float[lcdBrightnessValues.length];
            y[0] = toNormalizedBrightness(lcdBrightnessValues[0]);
            for (int i = 1; i < lcdBrightnessValues.length; i++) {
                x[i] = lightLuxLevels[i - 1];
                y[i] = toNormalizedBrightness(lcdBrightnessValues[i]);
            }
            return PiecewiseMapper.create(x, y);
        } catch (IllegalArgumentException ex) {
            // A curve that PiecewiseMapper.create rejects gives null instead of an exception.
            return null;
        }
    }

    private static float toNormalizedBrightness(int brightness) {
        // Example: 128 becomes about 0.502. Values outside 0..255 are clamped first.
        return clampBacklight(brightness) / (float) MAX_BRIGHTNESS;
    }

    private static int clampBacklight(int brightness) {
        return MathUtils.constrain(brightness, 0, MAX_BRIGHTNESS);
    }

    // Message for re-evaluating the ambient light level.
    private static final int MSG_UPDATE_AMBIENT_LUX = 1;
    // How long samples are kept.
    private static final long AMBIENT_LIGHT_LONG_HORIZON_MILLIS = 10000;

    // Integral of the curve used for weighting the ambient light samples.
    private static float integralAt(long w) {
        // This is the antiderivative of the weight x + 10000, where x is the sample time minus now
        // in ms. The weight falls linearly to 0 at x = -10000, the edge of the sample window.
        // Example: integralAt(100) = 1,005,000.
        float x = w;
        return x * (0.5f * x + 10000f);
    }

    private void handleSensorValue(long time, float value) {
        try {
            lock.lock();
            // updateBrightness always schedules a fresh update, so removing the pending one first
            // keeps at most one update queued.
            handler.removeMessages(MSG_UPDATE_AMBIENT_LUX);
            addSample(time, value);
            updateBrightness(time);
        } catch (Exception e) {
            // Errors are logged and swallowed, so one bad sample does not end updates on the
            // looper thread.
            AppLog.errorTrace(TAG, e);
        } finally {
            lock.unlock();
        }
    }

    // Store the brightness as the current ambient brightness.
    // Also, store the time at which it was observed.
    private void addSample(long time, float value) {
        // 删除历史队列中早于时间窗口的数据
        lineBuffer.discardBefore(time - AMBIENT_LIGHT_LONG_HORIZON_MILLIS);
        // Add the data point to the buffer
        lineBuffer.add(time, value);
    }

    // Updates the screen brightness as the ambient light level changes.
    private void updateBrightness(long time) {
        // If we have not warmed up yet we need to wait.
        if (!warmedUp) {
            // With warmupTime 0, the first sample already passes warm-up.
            long firstWarmTime = warmupTime + enableTimeMillis;
            if (time < firstWarmTime) {
                // Returns before the debounce logic. The timer calls back in at firstWarmTime.
                handler.sendEmptyMessageAtTime(MSG_UPDATE_AMBIENT_LUX, firstWarmTime);
                return;
            } else {
                setAmbientLux(estimateAmbientLux(time));
                warmedUp = true;
                applyAutoBrightness(true);
            }
        }
        // The transition times use the thresholds from before ambientLux is updated.
        long nextBrightenTransition = nextBrightenTime(time);
        long nextDarkenTransition = nextDarkenTime(time);
        float ambientLux = estimateAmbientLux(time);
        AppLog.debug(TAG, "ambientLux:" + ambientLux + "   nextBrightenTransition:" + (nextBrightenTransition - time) + "      nextDarkenTransition:" + (nextDarkenTransition - time));
        //变亮 或 变暗了
        if (ambientLux >= brighteningThreshold && nextBrightenTransition <= time
                || ambientLux <= darkeningThreshold && nextDarkenTransition <= time) {
            setAmbientLux(ambientLux);
            applyAutoBrightness(true);
            // Recomputed because setAmbientLux moved the thresholds.
            nextBrightenTransition = nextBrightenTime(time);
            nextDarkenTransition = nextDarkenTime(time);
        }
        //获取两次时间最小值
        long nextTransitionTime = Math.min(nextDarkenTransition, nextBrightenTransition);
        if (nextTransitionTime <= time) {
            // When the target time has already passed, for example because the raw samples passed
            // the debounce but the average did not, the next check runs one sensor period later
            // instead of at a time in the past.
            nextTransitionTime = time + lightSensorRate;
        }
        handler.sendEmptyMessageAtTime(MSG_UPDATE_AMBIENT_LUX, nextTransitionTime);
    }

    //设置最新的结果：
    private void setAmbientLux(float value) {
        ambientLux = value;
        // The band is asymmetric. Example: at 100 lux, brightening starts at 110 or more and
        // darkening at 80 or less.
        brighteningThreshold = value * 1.10f;
        darkeningThreshold = value * 0.80f;
    }

    /**
     * 计算Lux(平均值)
     */
    private float estimateAmbientLux(long time) {
        int size = lineBuffer.size();
        if (size == 0) {
            // -1 signals an empty buffer. The sensor path always adds a sample before estimating.
            return -1f;
        }
        // Offsets are relative to now, so they are 0 or negative. The newest sample is weighted
        // from its time up to 100 ms ahead. Each older sample is weighted up to the next newer
        // sample. Example: the newest sample at -50 gets 1,005,000 + 498,750 = 1,503,750.
        long prevTime = 100L;
        float sum = 0f;
        float weightSum = 0f;
        for (int i = size - 1; i >= 0; i--) {
            long curTime = lineBuffer.getTimestamp(i) - time;
            float weight = integrationWeight(curTime, prevTime);
            weightSum += weight;
            sum += lineBuffer.getValue(i) * weight;
            prevTime = curTime;
        }
        return sum / weightSum;
    }

    /**
     * 计算时间段权重值
     * 见下图ⅰ ⅱ ⅲ...的面积计算：
     * <p>
     * 简化后的计算公式：
     * <p>
     * y = (1/2)*x(平方) + 10000x
     * <p>
     * /ⅵ       ⅶ
     * ⅳ  ⅴ
     * ⅲ  ⅳ
     * ⅱ  ⅲ
     * ⅰ  ⅱ
     * A  B  C  D  E↓
     * -----------------
     */
    private static float integrationWeight(long startTimeMillis, long endTimeMillis) {
        // The area under the weight line between the two offsets. Recent intervals count more than
        // old ones.
        return integralAt(endTimeMillis) - integralAt(startTimeMillis);
    }

    // Computes the brightness for the current ambient lux and reports it when it changed
    // and reset is true.
    private void applyAutoBrightness(boolean reset) {
        if (!warmedUp) {
            return;
        }
        // The mapper returns a fraction from 0 to 1, which is scaled back to 0..255 below.
        float korAmbientBrightness = brightnessMapper.evaluate(ambientLux);
        // The mapped value is between 0 and 1, convert it to a brightness value.
        final int value = clampBrightness(Math.round(MAX_BRIGHTNESS * korAmbientBrightness));
        AppLog.debug(TAG, "updateAutoBrightness:" + value + "    " + lastBrightness);
        // Only a changed value is reported. reset false would update lastBrightness without
        // reporting it. Every call shown passes true.
        if (lastBrightness != value) {
            lastBrightness = value;
            if (reset) {
                // 回调设置屏幕亮度
                callback.onBrightnessChanged(value);
            }
        }
    }

    private int clampBrightness(int value) {
        return MathUtils.constrain(value, minBrightness, maxBrightness);
    }

    /**
     * The debounce starts at the oldest of the unbroken run of newest samples above the threshold.
     * If the newest sample is not above it, the result is time plus the debounce. Example: samples
     * above the threshold since 1000 with a 4000 ms debounce give 5000.
     */
    private long nextBrightenTime(long time) {
        // Go back from the newest sample while the samples stay above the brightening threshold.
        long startTime = time;
        for (int i = lineBuffer.size() - 1; i >= 0; i--) {
            if (lineBuffer.getValue(i) <= brighteningThreshold) {
                break;
            }
            startTime = lineBuffer.getTimestamp(i);
        }
        return startTime + brighteningDebounce;
    }

    /**
     * The mirror of nextBrightenTime, for samples below the darkening threshold.
     */
    private long nextDarkenTime(long time) {
        // Go back from the newest sample while the samples stay below the darkening threshold.
        long startTime = time;
        for (int i = lineBuffer.size() - 1; i >= 0; i--) {
            if (lineBuffer.getValue(i) >= darkeningThreshold) {
                break;
            }
            startTime = lineBuffer.getTimestamp(i);
        }
        return startTime + darkeningDebounce;
    }

    // This is run when the timer expires.
    private void onUpdateTimeout() {
        // Update and apply the screen brightness.
        try {
            lock.lock();
            long now = SystemClock.uptimeMillis();
            // A timer can fire with no new sensor event, so old samples are dropped here as well.
            lineBuffer.discardBefore(now - AMBIENT_LIGHT_LONG_HORIZON_MILLIS);
            updateBrightness(now);
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        } finally {
            lock.unlock();
        }

    }

    public int getSystemInteger(Context context, String resName, int resDef) {
        try {
            //通过名称获取资源id
            Resources systemRs = Resources.getSystem();
            // getIdentifier returns 0 for an unknown name. getInteger(0) then throws
            // NotFoundException, and the default is returned.
            return context.getResources().getInteger(systemRs.getIdentifier(resName, "integer", "android"));
        } catch (Resources.NotFoundException nfe) {
            return resDef;
        }
    }

    public int[] getSystemIntArray(Context context, String resName, int[] resDef) {

        try {
            //通过名称获取资源id
            Resources systemRs = Resources.getSystem();
            return context.getResources().getIntArray(systemRs.getIdentifier(resName, "array", "android"));
        } catch (Resources.NotFoundException nfe) {
            return resDef;
        }
    }

    public interface BrightnessCallback {
        //回调亮度(int类型)
        void onBrightnessChanged(int brightness);
    }

    private final class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper, null);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_AMBIENT_LUX:
                    onUpdateTimeout();
                    break;
            }
        }
    }

    /**
     * Internal class used to track data about ambient light sample points.
     */
    private static final class LuxSampleBuffer {
        // Time-stamp values.
        private long[] timestamps;
        // Ambient lux values.
        private float[] values;
        // Current buffer size
        private int capacity;
        // Virtual start of the buffer.
        private int mStart;
        // Virtual end of the buffer.
        private int mEnd;
        private int mCount;

        public LuxSampleBuffer(long rate) {
            // Initially, make enough room for 15 seconds of samples.
            int initialCapacity = (int) Math.ceil((AMBIENT_LIGHT_LONG_HORIZON_MILLIS + 5000) / (float) rate);
            capacity = initialCapacity;
            values = new float[capacity];
            timestamps = new long[capacity];
        }

        /**
         * Returns the value at the given index. Index may not be below 0 or equal or above the current size.
         */
        public float getValue(int i) {
            return values[toRingIndex(i)];
        }

        /**
         * Returns the timestamp at the given index. Index may not be below 0 or equal or above the current size.
         */
        public long getTimestamp(int i) {
            return timestamps[toRingIndex(i)];
        }

        /**
         * Converts an index intended to be virtual to an index for the internal ring variables. Also clamps the
         * index into the valid range.
         */
        private int toRingIndex(int i) {
            // Indices outside 0..mCount-1 are clamped to the nearest valid index instead of
            // throwing.
            int index = mStart + (i >= mCount ? mCount - 1 : (i < 0 ? 0 : i));
            if (index >= capacity) {
                return index - capacity;
            }
            return index >= 0 ? index : 0;
        }

        /**
         * Adds a new time-stamp, value pair.
         */
        public void add(long time, float value) {
            int next = mEnd;
            // When the buffer is full, the ring is unrolled into arrays of twice the size, with
            // the oldest sample at 0. The next write goes to the old capacity.
            if (mCount == capacity) {
                int newSize = capacity * 2;

                float[] newValues = new float[newSize];
                long[] newTimestamps = new long[newSize];
                int length = capacity - mStart;

                System.arraycopy(values, mStart, newValues, 0, length);
                System.arraycopy(timestamps, mStart, newTimestamps, 0, length);
                if (mStart != 0) {
                    System.arraycopy(values, 0, newValues, length, mStart);
                    System.arraycopy(timestamps, 0, newTimestamps, length, mStart);
                }
                values = newValues;
                timestamps = newTimestamps;
                next = capacity;
                capacity = newSize;
                mStart = 0;
            }
            timestamps[next] = time;
            values[next] = value;
            mEnd = next + 1;
            if (mEnd == capacity) {
                mEnd = 0;
            }
            mCount++;
        }

        /**
         * Discards any samples that come before the given time. Subsequent calls to {@link #size()} will reflect any
         * dropped samples.
         */
        public void discardBefore(long horizon) {
            if (mCount == 0) {
                return;
            }
            // Drop samples before the horizon.  Keep at least one, though.
            while (mCount > 1 && (mStart + 1) % capacity < capacity && timestamps[(mStart + 1) % capacity] <= horizon) {
                mStart = (mStart + 1) % capacity;
                mCount--;
            }
            if (timestamps[mStart] < horizon) {
                // Clamping the survivor's time limits its weight to the window. Example: horizon
                // 5000 and oldest 4200 give 5000.
                timestamps[mStart] = horizon;
            }
        }

        /**
         * Gets the number of valid samples in the buffer.
         */
        public int size() {
            return mCount;
        }

        /**
         * Clear the buffer for reuse.
         */
        public void clear() {
            // The arrays keep their size. Only the indices are reset.
            mStart = mEnd = mCount = 0;
        }

        @Override
        public String toString() {
            StringBuilder ret = new StringBuilder();
            ret.append('[');
            int c = 0;
            while (c < mCount) {
                long next;
                if (c + 1 < mCount) {
                    next = getTimestamp(c + 1);
                } else {
                    next = SystemClock.uptimeMillis();
                }
                if (c != 0) {
                    ret.append(", ");
                }
                ret.append(getValue(c));
                ret.append(" / ");
                ret.append(next - getTimestamp(c));
                ret.append("ms");
                c++;
            }
            ret.append(']');
            return ret.toString();
        }
    }
}
