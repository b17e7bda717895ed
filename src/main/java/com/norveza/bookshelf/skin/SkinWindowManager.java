/*
 * Watches the light sensor and, after sustained darkness, offers a skin switch through
 * SkinSwitchDialog. All state is static and shared: the sensor manager, the listener, a handler
 * holding the activity weakly, and the dialog. Message 100 shows the dialog and message 101
 * dismisses it and tears everything down. register builds state lazily and registers the listener;
 * release clears everything so the next register starts over.
 */
package com.norveza.bookshelf.skin;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.model.collection.ConfigSp;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.lang.ref.WeakReference;

public class SkinWindowManager {
    private static SensorManager sensorManager;
    private static Sensor lightSensor;
    private static SensorEventListener sensorListener;
    private static SkinWindowHandler windowHandler;
    private static SkinSwitchDialog skinDialog;
    private final static String TAG = CommonUtils.addSqPrefix("SkinWindowManager");

    public static void register(Activity activity) {

        // Returns when the activity already has a dialog type recorded.
        if (DialogTalentHelper.getDialogType(activity) > 0) {
            return;
        }

        // Once showSkinDialog clears the ConfigSp flag, later calls return here.
        if (!ConfigSp.isSkinWindow() || !isSensorSupported()) {
            return;
        }
        try {
            // Built only once. The handler keeps the activity from the call that created it, until
            // release clears it.
            if (sensorManager == null) {
                sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                windowHandler = new SkinWindowHandler(activity);
                sensorListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // The first value of a light event is the reading. Values from 0 up to,
                        // but not including, 10 count as dark.
                        float curLightVal = event.values[0];

                        if (curLightVal >= 0 && curLightVal < 10) {
                            // Darkness must last 10 seconds: the message is scheduled only if none
                            // is pending, and a brighter reading removes it. Example: a reading of
                            // 5 schedules it, and a reading of 50 within 10 seconds cancels it.
                            if (windowHandler != null && !windowHandler.hasMessages(100)) {
                                windowHandler.sendEmptyMessageDelayed(100, 10000L);
                            }
                        } else {
                            if (windowHandler != null) {
                                windowHandler.removeMessages(100);
                            }
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {

                    }
                };
            }
            // Runs on every allowed register call, including calls after the first.
            sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    public static void release() {
        // Clears references only. unregisterSensor must run first to stop sensor callbacks.
        sensorManager = null;
        sensorListener = null;
        skinDialog = null;
        windowHandler = null;
        lightSensor = null;
    }

    public static void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private static boolean isSensorSupported() {
        int androidVersion = android.os.Build.VERSION.SDK_INT;
        return (androidVersion < 5
                || androidVersion >= 21);
    }

    private static void showSkinDialog(final Activity activity) {

        // Skips when the activity already shows a dialog.
        if (DialogTalentHelper.getDialogType(activity) > 0) {
            return;
        }

        // A non-null skinDialog blocks a second dialog until release.
        if (skinDialog == null) {
            skinDialog = new SkinSwitchDialog(activity);
            // The type is recorded before the delayed show, so register and this method skip this
            // activity from now on.
            DialogTalentHelper.setDialogType(activity, skinDialog.getDialogType());
            TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The activity may have finished, or release may have run, during the
                        // 400ms delay.
                        if (activity.isFinishing() || skinDialog == null || windowHandler == null) {
                            return;
                        }
                        skinDialog.show();
                        // Cleared after showing, so the prompt appears once unless the flag is set
                        // again elsewhere.
                        ConfigSp.setSkinWindow(false);
                        // Message 101 dismisses the dialog after 5 seconds and tears everything
                        // down.
                        windowHandler.sendEmptyMessageDelayed(101, 5000L);
                    } catch (Exception e) {
                        AppLog.e(TAG, e.getMessage());
                    }
                }
            }, 400L);
        }
    }

    private static class SkinWindowHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public SkinWindowHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            switch (msg.what) {
                case 100:
                    // Never prompts in night mode or after the activity has been collected.
                    if (activity == null || SkinConfigUtil.isNightModeEnabled()) {
                        return;
                    }
                    showSkinDialog(activity);
                    break;
                case 101:
                    // Dismisses only while the activity is still referenced.
                    if (activity != null && skinDialog != null) {
                        skinDialog.dismiss();
                    }
                    // 先注销监听，release 会清空 sensorManager
                    unregisterSensor();
                    release();
                    break;
                default:
                    AppLog.e(TAG, "default handleMessage");
                    break;
            }
        }
    }
}
