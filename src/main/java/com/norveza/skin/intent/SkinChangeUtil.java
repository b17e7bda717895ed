/*
 * Drives skin switching. restoreSavedSkin reloads the persisted intent synchronously and with no
 * callbacks. changeSkinInternal runs a three-step task chain: the listener start runs on the UI
 * thread, then availability and loading run on a worker thread, then the theme notification,
 * brightness animation and listener result run back on the UI thread. A successful load saves both
 * the previous and the new intent. Two listener implementations are provided: one with empty
 * callbacks, and one that fades a snapshot of the window over the change.
 */
package com.norveza.skin.intent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.setting.SkinIntent;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.skin.observer.SkinLoadListener;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.ScreenshotUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.android.brightness.BrightnessManager;
import com.norveza.skin.forceskin.ForceSkinPrefs;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 换肤管理
 */
public class SkinChangeUtil {

    private static final String TAG = CommonUtils.addSqPrefix("SkinChangeUtil");

    /**
     * 设置本地已保存的皮肤
     */
    public static void restoreSavedSkin() {
        // Night mode is turned off and the force-skin prefs are wiped first, even when no skin is
        // restored afterwards.
        SkinSettingManager.getInstance().setNightModeEnabled(false);
        ForceSkinPrefs.reset();
        SkinIntent skinIntent = SkinIntentFactory.getCurrentValidIntent();
        // An empty intent, or one with any unit lacking a metafile, leaves the current skin in
        // place; this path never installs from assets.
        if (skinIntent.getSkinUnits().isEmpty()) {
            return;
        }
        if (!SkinAvailability.isAllUnitsInstalled(AppContextHolder.getApplication(), skinIntent)) {
            return;
        }
        // Loads on the caller's thread, with no listener and without saving any intent.
        SkinSettingManager.getInstance().loadSkin(AppContextHolder.getApplication(), skinIntent);
    }

    /**
     * 改变成已保存的皮肤
     *
     * @param listener listener
     */
    public static void changeToSavedSkin(SkinLoadListener listener) {
        // Resolves the stored intent and switches to it through the same task chain that
        // changeSkin uses.
        SkinIntent intent = SkinIntentFactory.resolveIntent();
        changeSkinInternal(intent, listener, true);
    }

    /**
     * 改变皮肤，但是如果无需更新，也没有皮肤可用，则无效
     */
    public static void changeSkin(SkinIntent intent, SkinLoadListener listener) {
        changeSkinInternal(intent, listener, false);
    }

    /**
     * 换肤，切换当前{@link SkinIntent}
     */
    public static void changeSkinInternal(final SkinIntent intent,
                                          final SkinLoadListener listener,
                                          final boolean forced) {
        // Returns without any listener callback when the intent equals the current one, or, below,
        // when any unit's version prefix differs from SkinConstants.
        if (SkinSettingManager.getInstance().isSameIntent(intent)) {
            return;
        }
        if (needsUpdate(intent)) {
            // 当前皮肤版本过低
            return;
        }

        // A new TaskManager is created per call, and each task receives the previous task's
        // TaskResult, which carries the load result to the final step.
        TaskManager mTaskManager = new TaskManager(CommonUtils.addThreadPrefix("changeskin"));
        mTaskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                if (listener != null) {
                    listener.onStart();
                }
                return tr;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                boolean res = false;
                // Runs on the worker thread because the availability check may install bundled
                // skins from assets.
                if (SkinAvailability.isAllUnitsAvailable(AppContextHolder.getApplication(), intent)) {
                    // The old intent is read before loadSkin replaces it, and it is stored as the
                    // previous intent only if the load succeeds.
                    SkinIntent oldIntent = SkinSettingManager.getInstance().getSkinIntent();
                    res = SkinSettingManager.getInstance()
                            .loadSkin(AppContextHolder.getApplication(), intent);
                    if (res) {
                        SkinIntentStore.savePreviousIntent(oldIntent);
                        SkinIntentStore.saveCurrentIntent(intent);
                    }
                }
                // res stays false when any unit is unavailable or the load fails, and that leads
                // to onError.
                tr.setResult(res);
                return tr;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                // The worker step always sets a Boolean, so this unboxing has a value to read.
                boolean res = (Boolean) tr.getResult();
                if (res) {
                    // Observers are notified before the brightness animation and the listener's
                    // success callback.
                    SkinThemeManager.getInstance().notifyThemeChanged();

                    Activity topActivity = ActivityStack.getTopActivity();
                    // The brightness animation is skipped when no activity is on the stack.
                    if (topActivity != null) {
                        BrightnessManager.getInstance().animateBrightness(topActivity);
                    }

                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }

                return tr;
            }
        }).execute();
    }

    /**
     * 一般性皮肤变更监听回调器，可根据需要重载starting、success、error回调
     */
    public static class EmptySkinCallback implements SkinLoadListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {

        }
    }

    /**
     * 带快照的皮肤回调
     */
    public static class SnapshotSkinCallback implements SkinLoadListener {

        /**
         * Bitmap faded out over the window; it is captured in onStart when null and recycled once
         * the fade ends.
         */
        private Bitmap snapshot;
        /**
         * When true, onStart replaces mWindow with the window of the top activity, if there is
         * one.
         */
        private boolean useTopWindow;
        private Window mWindow;
        /**
         * Optional listener that receives each callback after this class's own handling.
         */
        private SkinLoadListener delegate;

        public SnapshotSkinCallback(Window window, Bitmap snapshot) {
            this.mWindow = window;
            this.snapshot = snapshot;
        }

        @Override
        public void onStart() {
            if (useTopWindow) {
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null) {
                    mWindow = activity.getWindow();
                }
            }
            // onStart runs on the UI thread before the worker step loads the new skin, so the
            // capture shows the old look.
            if (snapshot == null) {
                snapshot = ScreenshotUtils.captureWindow(mWindow);
            }
            // With no window or a recycled bitmap there is no fade, but the delegate is still
            // notified.
            if (mWindow != null && !snapshot.isRecycled()) {
                showSnapshotFade(mWindow, snapshot);
            }
            if (delegate != null) {
                delegate.onStart();
            }
        }

        @Override
        public void onSuccess() {
            if (delegate != null) {
                delegate.onSuccess();
            }
        }

        @Override
        public void onError() {
            if (delegate != null) {
                delegate.onError();
            }
        }

        /**
         * Called when the fade ends; it drops the window and recycles the bitmap, so a later
         * onStart would capture a fresh snapshot.
         */
        private void release() {
            mWindow = null;
            if (snapshot != null && !snapshot.isRecycled()) {
                snapshot.recycle();
            }
            snapshot = null;
        }

        /**
         * Covers the decor view with a full-size view that shows the bitmap, then fades that view
         * out.
         */
        private void showSnapshotFade(Window window, Bitmap bitmap) {
            final View decorView = window.getDecorView();
            if (bitmap != null) {
                final View v = new View(window.getContext());
                v.setBackgroundDrawable(new BitmapDrawable(
                        window.getContext().getResources(), bitmap));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) decorView).addView(v, params);
                // Opacity goes from 1 to 0 after a 250 ms delay and over 800 ms, so the new skin
                // is fully revealed about 1,050 ms after start.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
                alpha.setStartDelay(250);
                alpha.setDuration(800);
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The overlay is removed and the bitmap released only when the animation
                        // ends.
                        super.onAnimationEnd(animation);
                        ((ViewGroup) decorView).removeView(v);
                        release();
                    }
                });
                alpha.start();
            }
        }
    }

    /**
     * 注册{@code listener}皮肤变化监听器。
     *
     * @param listener 皮肤变化监听器
     */
    public static void registerSkinListener(ISkinView listener) {
        // Observers attached here receive the notifyThemeChanged call made after a successful
        // change.
        SkinThemeManager.getInstance().attachObserver(listener);
    }

    /**
     * Becomes true at the first unit that fails the prefix check. For example, with prefix "1", a
     * unit whose prefix is "2" marks the whole intent outdated and blocks the change.
     */
    private static boolean needsUpdate(SkinIntent intent) {
        boolean result = false;
        for (SkinUnit unit : intent.getSkinUnits()) {
            if (SkinConfigUtil.isVersionOutdated(unit)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
