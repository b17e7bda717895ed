/*
 * Adds shared activity behaviour on top of Talent: page transition animations, an entry message
 * read from the launch intent, status bar tinting, a double-back exit tip and context cleanup on
 * destroy. Animations move from static "next" slots, which are set before launching, into
 * per-instance fields in onCreate. onAttachedToWindow applies the starting pair and finish applies
 * the finishing pair, each through overridePendingTransition, and each resets its pair afterwards.
 * onResume and onPause keep an active flag that gates back-press handling. Key events go to an
 * optional ActivityKeyEventCallbacks first, and messages go to an optional IMsgAlertListener or
 * fall back to a short Toast.
 */
package com.bravadex.android.talent.baseact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.bravadex.android.talent.Talent;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.utils.InputMethodLeakFixer;

import java.lang.reflect.Field;

public class BaseActivityTalent extends Talent {

    /**
     * 下一个Activity进入时，要播放的动画
     */
    private static int sNextEnterAnimWhenStarting = BaseActivityTalent.INVALID_ANIM;
    /**
     * 下一个Activity退出时，要播放的动画
     */
    private static int sNextExitAnimWhenStarting = BaseActivityTalent.INVALID_ANIM;
    /**
     * All four static slots are shared by the whole process. The next onCreate of any instance
     * consumes them, copying them into its own fields and resetting them to INVALID_ANIM.
     */
    private static int sNextEnterAnimWhenFinishing = BaseActivityTalent.INVALID_ANIM;
    private static int sNextExitAnimWhenFinishing = BaseActivityTalent.INVALID_ANIM;

    /**
     * Per-instance animation ids. A pair whose two values are both INVALID_ANIM is not applied.
     * The starting pair is used once in onAttachedToWindow and the finishing pair once in finish.
     */
    private int mEnterAnimWhenStarting = INVALID_ANIM;
    private int mExitAnimWhenStarting = INVALID_ANIM;
    private int mEnterAnimWhenFinishing = INVALID_ANIM;
    private int mExitAnimWhenFinishing = INVALID_ANIM;

    private static final String TAG = "BaseActivityTalent";
    /**
     * The platform uses 0 in overridePendingTransition to mean no animation, so -1 serves as the
     * "not set" marker.
     */
    protected static final int INVALID_ANIM = -1;
    /**
     * 启动Activity的intent中传递toast文案的key
     */
    public static final String INTENT_KEY_PAGE_ENTER_MESSAGE = "enterMessage";

    /**
     * Set in onDestroy and never cleared.
     */
    private boolean mHasDestroy = false;
    /**
     * True only between onResume and onPause. onBackPressed reads it.
     */
    private boolean mStatusActive = false;
    /**
     * mLastBackKeyTime starts at 0, so the first back press always shows the tip: the current time
     * minus 0 far exceeds 3000.
     */
    private static final long INTERVAL_BACK_KEY = 3000; //两次回退键的间隔时间，3S
    private long mLastBackKeyTime = 0;

    private SystemBarTintManager mSystemBarTintManager;

    private ActivityKeyEventCallbacks mActivityKeyEventCallbacks;
    private IMsgAlertListener mIMsgAlertListener;
    private boolean mShowBackExitAppTip = false;
    private String mExitAppTip = "";

    public BaseActivityTalent(Talent talent) {
        super(talent);
    }

    /**
     * 您可以在从Activity A点击某个按钮跳转到Activity B时，去调用该方法，
     * 设定即将播放的动画。
     *
     * @param enterAnimWhenStarting  新的Activity进入时的动画
     * @param exitAnimWhenStarting   老的Activity退出时的动画
     * @param enterAnimWhenFinishing 老的Activity返回进入时的动画
     * @param exitAnimWhenFinishing  新的Activity结束退出时的动画
     */
    public static void setNextPendingTransition(int enterAnimWhenStarting, int exitAnimWhenStarting,
                                                int enterAnimWhenFinishing, int exitAnimWhenFinishing) {
        // Nothing is applied here. The values wait for the next onCreate, and a pair passed as
        // (INVALID_ANIM, INVALID_ANIM) leaves that instance's own pair untouched.
        sNextEnterAnimWhenStarting = enterAnimWhenStarting;
        sNextExitAnimWhenStarting = exitAnimWhenStarting;
        sNextEnterAnimWhenFinishing = enterAnimWhenFinishing;
        sNextExitAnimWhenFinishing = exitAnimWhenFinishing;
    }

    /**
     * 您可以在从Activity A点击某个按钮跳转到Activity B后，去设置动画
     * 设定即将播放的动画。
     *
     * @param enterAnimWhenStarting  新的Activity进入时的动画
     * @param exitAnimWhenStarting   老的Activity退出时的动画
     * @param enterAnimWhenFinishing 老的Activity返回进入时的动画
     * @param exitAnimWhenFinishing  新的Activity结束退出时的动画
     */
    protected void setPendingTransition(int enterAnimWhenStarting, int exitAnimWhenStarting,
                                        int enterAnimWhenFinishing, int exitAnimWhenFinishing) {
        // Overwrites this instance's pairs directly. The starting pair only takes effect if this
        // runs before onAttachedToWindow, which consumes it.
        mEnterAnimWhenStarting = enterAnimWhenStarting;
        mExitAnimWhenStarting = exitAnimWhenStarting;
        mEnterAnimWhenFinishing = enterAnimWhenFinishing;
        mExitAnimWhenFinishing = exitAnimWhenFinishing;
    }


    public void setActivityKeyEventCallbacks(ActivityKeyEventCallbacks activityKeyEventCallbacks) {
        mActivityKeyEventCallbacks = activityKeyEventCallbacks;
    }

    public void setIMsgAlertListener(IMsgAlertListener iMsgAlertListener) {
        this.mIMsgAlertListener = iMsgAlertListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pair is copied as a whole when either side is set. For example, (R, INVALID_ANIM)
        // replaces both fields, so INVALID_ANIM is later passed as the exit side.
        if (sNextEnterAnimWhenStarting != INVALID_ANIM || sNextExitAnimWhenStarting != INVALID_ANIM) {
            mEnterAnimWhenStarting = sNextEnterAnimWhenStarting;
            mExitAnimWhenStarting = sNextExitAnimWhenStarting;
        }

        if (sNextEnterAnimWhenFinishing != INVALID_ANIM || sNextExitAnimWhenFinishing != INVALID_ANIM) {
            mEnterAnimWhenFinishing = sNextEnterAnimWhenFinishing;
            mExitAnimWhenFinishing = sNextExitAnimWhenFinishing;
        }

        // Clearing the slots keeps one request from also animating activities created later.
        setNextPendingTransition(INVALID_ANIM, INVALID_ANIM, INVALID_ANIM, INVALID_ANIM);

        dealIntent();
    }

    /**
     * Shows the launch intent's "enterMessage" extra through showMsg. Nothing happens when the
     * activity, the intent or the text is missing or empty.
     */
    private void dealIntent() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        String msg = intent.getStringExtra(INTENT_KEY_PAGE_ENTER_MESSAGE);
        if (!TextUtils.isEmpty(msg)) {
            showMsg(msg);
        }
    }

    /**
     * Created lazily on first use and reused afterwards. If newInstance returns null, the next
     * call tries again.
     */
    public SystemBarTintManager getSystemBarTintManager() {
        if (mSystemBarTintManager == null) {
            mSystemBarTintManager = SystemBarTintManager
                    .newInstance(getActivity());
        }
        return mSystemBarTintManager;
    }

    /**
     * 状态栏染色开关，不支持系统栏染色时始终关闭
     */
    public void setStatusBarTintEnabled(boolean enable) {
        // Forcing false keeps tinting off on systems that cannot tint, whatever the caller asked
        // for.
        if (!SystemBarTintManager.isSupportedSystemBarTint()) {
            enable = false;
        }
        SystemBarTintManager systemBarTintManager = getSystemBarTintManager();
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintEnabled(enable);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public void setStatusBarTintColor(int statusBarTintColor) {
        SystemBarTintManager systemBarTintManager = getSystemBarTintManager();
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintColor(statusBarTintColor, true);
        }
    }

    /**
     * 设置状态栏模式
     */
    public void setStatusBarTintMode(SystemBarTintManager.StatusBarMode mode) {
        SystemBarTintManager systemBarTintManager = getSystemBarTintManager();
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintMode(mode);
        }
    }


    /**
     * 捕获两次返回退出应用程序
     */
    public void setShowBackExitAppTip(boolean showExitAppTip, String exitAppTip) {
        // When enabled, exitAppTip is the text shown by onKeyDown on a back press that comes too
        // long after the previous one.
        mShowBackExitAppTip = showExitAppTip;
        mExitAppTip = exitAppTip;
    }

    /**
     * 设置window背景色
     */
    public void setWindowBackgroundColor(int color) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * 底部对话框是否在显示：没有页面经由本talent弹出底部对话框，所以总为false
     */
    public boolean isBottomDialogShown() {
        return false;
    }

    public boolean isStatusActive() {
        return mStatusActive;
    }

    public boolean hasDestroy() {
        return mHasDestroy;
    }

    @Override
    public void onResume() {
        super.onResume();
        mStatusActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatusActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before cleanup, so hasDestroy already reports true while the references
        // are released.
        mHasDestroy = true;
        fixHuaWeiMemoryLeak();
    }

    /**
     * 清除华为GestureBoostManager中持有的mContext引用，避免内存泄露
     */
    private void fixHuaWeiMemoryLeak() {
        // Reads a static singleton of a platform class loaded by name and clears its mContext only
        // when that field holds this activity, so another activity's context is left alone. Where
        // the class or fields do not exist, the failure is logged and cleanup continues.
        try {
            Class classObject = Class.forName("android.gestureboost.GestureBoostManager");
            Field field = classObject.getDeclaredField("sGestureBoostManager");
            field.setAccessible(true);
            Object o = field.get(classObject);

            Field mContextField = classObject.getDeclaredField("mContext");
            mContextField.setAccessible(true);
            if (mContextField.get(o) == getActivity()) {
                mContextField.set(o, null);
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "fixHuaWeiMemoryLeak ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "fixHuaWeiMemoryLeak NoSuchFieldException");
        } catch (IllegalAccessException e) {
            Log.w(TAG, "fixHuaWeiMemoryLeak IllegalAccessException");
        } catch (Throwable throwable) {
            Log.w(TAG, "fixHuaWeiMemoryLeak catch exception");
        }

        // Runs whatever happened in the reflective step above.
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodLeakFixer.fixInputMethodLeak(activity);
        }

    }

    @Override
    public void finish() {
        try {
            // An exception from finishing is printed and swallowed, so the finishing transition
            // below still runs.
            super.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // overridePendingTransition must follow finish for the finishing pair to replace the
        // default exit animation. The pair is reset so a repeated finish does not reapply it. A
        // null activity returns without resetting.
        if (mEnterAnimWhenFinishing != INVALID_ANIM || mExitAnimWhenFinishing != INVALID_ANIM) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.overridePendingTransition(mEnterAnimWhenFinishing, mExitAnimWhenFinishing);
            mEnterAnimWhenFinishing = INVALID_ANIM;
            mExitAnimWhenFinishing = INVALID_ANIM;
        }
    }

    @Override
    public void onBackPressed() {
        //仅在页面处于活动状态时处理返回键
        if (mStatusActive) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A callback that returns true consumes the event, which skips both the exit tip and the
        // default handling.
        if (mActivityKeyEventCallbacks != null) {
            if (mActivityKeyEventCallbacks.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        if (mShowBackExitAppTip && keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // With the last press at 0, a press at 10000 shows the tip, is consumed and records
            // 10000. A press at 12000 (gap 2000) falls through to the default back handling
            // without updating the time. A press at 14000 (gap 4000) shows the tip again.
            if (currentTime - mLastBackKeyTime > INTERVAL_BACK_KEY) {
                mLastBackKeyTime = currentTime;
                showMsg(mExitAppTip);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same precedence as onKeyDown: the callback may consume the key-up before the default
        // handling.
        if (mActivityKeyEventCallbacks != null) {
            if (mActivityKeyEventCallbacks.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching to the window is where the starting pair is applied, once, after which it is
        // reset.
        if (mEnterAnimWhenStarting != INVALID_ANIM || mExitAnimWhenStarting != INVALID_ANIM) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.overridePendingTransition(mEnterAnimWhenStarting, mExitAnimWhenStarting);
            mEnterAnimWhenStarting = INVALID_ANIM;
            mExitAnimWhenStarting = INVALID_ANIM;
        }
    }


    /**
     * The listener takes priority over the Toast. With no listener and no activity, the message is
     * dropped.
     */
    public void showMsg(String text) {
        Activity activity = getActivity();
        if (mIMsgAlertListener != null) {
            mIMsgAlertListener.showToast(text);
        } else if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
