/*
 * A shared brightness manager that keeps three settings in the "booksettings" preferences and
 * applies them to an activity's window. The manual level, the auto flag and the system flag choose
 * one of three modes. In auto mode, values come from LightSensorManager; in system mode, the
 * window gets -1 so it follows the system; in manual mode, the stored level is used. Auto and
 * manual levels go through adjustBrightness onto a 1–100 scale, and setWindowBrightness turns that
 * into a window fraction. registerObserver and unregisterObserver bracket an activity's use: a
 * system brightness change forces system mode on the top activity, and unregistering stops the
 * light sensor.
 */
package com.norveza.android.brightness;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.LazyValue;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;

import java.lang.ref.WeakReference;

/**
 * 屏幕亮度管理器
 */
public class BrightnessManager {
    private static final String TAG = CommonUtils.addSqPrefix("BrightnessManager");

    /**
     * Supplies the single instance returned by getInstance through LazyValue's create hook.
     */
    private static final LazyValue<BrightnessManager> mInstance = new LazyValue<BrightnessManager>() {
        @Override
        protected BrightnessManager create(Object... args) {
            return new BrightnessManager();
        }
    };

    /**
     * Manual level, defaulting to 60; adjustBrightness brings it into 1–100 before it reaches the
     * window.
     */
    private int screenBrightness;// 屏幕亮度
    private boolean useSystemBrightness;// 是否使用系统亮度
    private boolean useAutoBrightness;// 是否使用自动亮度
    /**
     * Offset that adjustBrightness adds only in auto mode and only when it is non-zero.
     */
    private int brightnessDebounce;//修正值

    /**
     * The last value passed to setWindowBrightness, including -1. animateBrightness animates only
     * from a positive value here.
     */
    private static float lastAppliedBrightness = -1;// 应用的亮度

    /**
     * 亮度内容观察者
     */
    private ContentObserver brightnessObserver;

    public static BrightnessManager getInstance() {
        return mInstance.get();
    }

    public BrightnessManager() {
        // The no-argument Handler binds to the looper of the thread that builds this manager, so
        // onChange runs on that thread.
        brightnessObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Only a change seen while an activity is on top switches to system mode and
                // notifies the screens; with no activity, the stored mode stays as it is.
                Activity foregroundActivity = ActivityStack.getTopActivity();
                if (foregroundActivity != null) {
                    switchToSystemBrightness(foregroundActivity);
                    // 通知界面同步亮度设置
                    EventBus.post(new BrightnessChangeEvent());
                }
            }
        };

        // Settings are read once here; each setter writes back to the same keys.
        screenBrightness = SharedPrefsUtils.getInt2("booksettings", "screenlight", 60);
        useSystemBrightness = SharedPrefsUtils.getBoolean2("booksettings", "clickSysbtn", true);
        useAutoBrightness = SharedPrefsUtils.getBoolean2("booksettings", "clickAutobtn", false);
        brightnessDebounce = SharedPrefsUtils.getInt2("booksettings", "brightnessDebounce", 0);
    }

    /**
     * 订阅系统亮度改变事件，并应用当前亮度
     */
    public void registerObserver(Activity activity) {
        // Descendant URIs are observed as well, and the current mode is applied at once so the
        // window matches the settings on registration.
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                true, brightnessObserver);
        applyBrightness(activity);
    }

    /**
     * 注销亮度改变事件订阅，并关闭光线传感器
     */
    public void unregisterObserver(Activity activity) {
        activity.getContentResolver().unregisterContentObserver(brightnessObserver);
        // Leaving the activity also stops the light sensor, so samples stop until applyBrightness
        // starts it again.
        LightSensorManager.getInstance().stop();
    }

    /**
     * 应用还原当前的屏幕亮度
     */
    public void applyBrightness(final Activity activity) {
        // Auto is checked before system, so auto mode wins even while the system flag is still
        // true; enableAutoBrightness does not clear that flag.
        if (useAutoBrightness) {
            //开关打开的情况下，立即初始化亮度
            if (LightSensorManager.getInstance().getCurrentBrightness() != -1) {
                // A level the sensor already reported is applied at once instead of waiting for
                // the next reading; -1 means no report yet.
                setWindowBrightness(activity, adjustBrightness(LightSensorManager.getInstance().getCurrentBrightness()));
            }
            //亮度变化回调,带效果的接口实现
            LightSensorManager.getInstance().start2(AppContextHolder.getApplication(), new LightSensorManager.SmoothBrightnessListener() {
                @Override
                public void onSmoothBrightness(float value) {
                    final float brightness = value;
                    //修正亮度值后设置当前窗口的亮度
                    setWindowBrightness(activity, adjustBrightness(brightness));
                }
            });
        } else if (useSystemBrightness) {
            // -1 makes setWindowBrightness hand control back to the system setting.
            setWindowBrightness(activity, -1);
        } else {
            setWindowBrightness(activity, adjustBrightness(screenBrightness));
        }
    }

    /**
     * 亮度变化动画设置
     */
    public void animateBrightness(Activity activity) {
        if (useSystemBrightness) {
            //这种情况下不需要任何过渡效果
            return;
        } else {
            //目标亮度
            float targetBrightness;
            if (useAutoBrightness) {
                // -1 means the sensor has reported nothing yet, so there is no target to animate
                // toward.
                if (LightSensorManager.getInstance().getCurrentBrightness() == -1) {
                    // 传感器尚未上报亮度，不执行过渡
                    return;
                }
                targetBrightness = adjustBrightness(
                        LightSensorManager.getInstance().getCurrentBrightness());
            } else {
                targetBrightness = adjustBrightness(screenBrightness);
            }
            // Animates only from a real earlier level that differs by more than one unit. For
            // example, a last value of 40 and a target of 70 run the integers 40 to 70 over 500
            // ms, after a 300 ms delay.
            if (lastAppliedBrightness > 0 && Math.abs(lastAppliedBrightness - targetBrightness) > 1) {
                // The animator holds the activity weakly, so updates stop once the activity has
                // been collected.
                final WeakReference<Activity> activityRef = new WeakReference<>(activity);
                //有变化，执行过渡
                ValueAnimator animator = ValueAnimator.ofInt((int) lastAppliedBrightness, (int) targetBrightness);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        if (activityRef.get() != null) {
                            setWindowBrightness(activityRef.get(), value);
                        }
                    }
                });
                animator.setDuration(500);
                animator.setStartDelay(300);
                animator.start();
            }
        }
    }

    /**
     * 修正显示的亮度值，结果范围为 1 ~ 100
     */
    public float adjustBrightness(float value) {
        //自动亮度下加上修正值
        float debounceValue = value;
        // Example: a sensor value of 50 with an offset of -10 gives 40, and night mode raises it
        // to 45.
        if (0 != brightnessDebounce && useAutoBrightness) {
            debounceValue = value + (float) brightnessDebounce;
        }

        if (SkinSettingManager.getInstance().isNightMode()) {
            //夜间模式下亮度加 5
            debounceValue += 5;
        }

        // Results are forced into 1–100. For example, 3 with an offset of -10 gives -7, which
        // becomes 1.
        if (debounceValue <= 0) {
            debounceValue = 1;
        } else if (debounceValue > 100) {
            debounceValue = 100;
        }
        return debounceValue;
    }

    /**
     * 设置当前屏幕亮度
     */
    public static void setWindowBrightness(Activity activity, float brightness) {
        AppLog.debug(TAG, "changWindowBrightness:" + brightness);

        // 记录原始值
        lastAppliedBrightness = brightness;
        // The value is recorded even if the window is not updated. -1 leaves the window following
        // the system, a value ≤ 0 becomes 0.1 so the screen is never fully dark, and any other
        // value is divided by 100 (60 gives 0.6).
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // brightness: -1 ~ 100
        if (brightness == -1) {
            // 跟随系统
            attributes.screenBrightness = -1;
        } else if (brightness <= 0) {
            // 保证屏幕不黑
            attributes.screenBrightness = 0.1f;
        } else {
            attributes.screenBrightness = (brightness * 1.0f / 100);
        }
        // A finishing activity keeps its attributes unchanged, but lastAppliedBrightness has still
        // been updated.
        if (!activity.isFinishing()) {
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * 开启自动亮度
     */
    public void enableAutoBrightness(Activity activity) {
        //重置当前亮度为-1
        LightSensorManager.getInstance().setCurrentBrightness(-1);
        //设置使用自动亮度
        setUseAutoBrightness(true);
        // Because the current brightness was just reset to -1, applyBrightness skips the immediate
        // update, and start2 passes true for the controller's fast-adjust flag.
        applyBrightness(activity);
    }

    /**
     * 开启系统亮度
     */
    public void switchToSystemBrightness(Activity activity) {
        //系统亮度模式
        setUseSystemBrightness(true);
        // Both flags must be set before applyBrightness so it takes the system branch; the sensor
        // is stopped afterwards.
        setUseAutoBrightness(false);
        applyBrightness(activity);
        //关闭传感器
        LightSensorManager.getInstance().stop();
    }

    /**
     * 开启手动亮度
     */
    public void switchToManualBrightness(Activity activity) {
        //手动模式
        setUseAutoBrightness(false);
        // Clearing both flags makes applyBrightness use the stored manual level.
        setUseSystemBrightness(false);
        applyBrightness(activity);
        //关闭传感器
        LightSensorManager.getInstance().stop();
    }

    /**
     * Each setter writes through to the "booksettings" preferences, which the constructor reads on
     * the next creation.
     */
    public void setScreenBrightness(int screenBrightness) {
        this.screenBrightness = screenBrightness;
        SharedPrefsUtils.putInt("booksettings", "screenlight", screenBrightness);
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    public boolean isUseSystemBrightness() {
        return useSystemBrightness;
    }

    public void setUseSystemBrightness(boolean useSystemBrightness) {
        this.useSystemBrightness = useSystemBrightness;
        SharedPrefsUtils.putBoolean("booksettings", "clickSysbtn", useSystemBrightness);
    }

    public boolean isUseAutoBrightness() {
        return useAutoBrightness;
    }

    public void setUseAutoBrightness(boolean useAutoBrightness) {
        this.useAutoBrightness = useAutoBrightness;
        SharedPrefsUtils.putBoolean("booksettings", "clickAutobtn", useAutoBrightness);
    }

    public int getBrightnessDebounce() {
        return brightnessDebounce;
    }

    public void setBrightnessDebounce(int brightnessDebounce) {
        this.brightnessDebounce = brightnessDebounce;
        SharedPrefsUtils.putInt("booksettings", "brightnessDebounce", brightnessDebounce);
    }
}
