package com.norveza.android.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravadex.android.talent.baseact.BaseActivityTalent;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.container.R;
import com.norveza.support.global.app.AppConfig;

/**
 * Static helpers that start activities, catch launch failures and report them as a false return,
 * and set the push animations used for the next started activity.
 */
public final class ActivityLauncher {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 设置下一个 Activity 的进出动画： 右进左出
     */
    public static void setPushRightTransition() {
        BaseActivityTalent.setNextPendingTransition(
                R.anim.anim_push_right_in, R.anim.anim_push_left_out,
                R.anim.anim_push_left_in, R.anim.anim_push_right_out);
    }

    /**
     * 设置下一个 Activity 的进出动画： 底部方向
     */
    public static void setPushBottomTransition() {
        BaseActivityTalent.setNextPendingTransition(
                R.anim.push_bottom_in, R.anim.anim_push_left_out,
                R.anim.anim_push_left_in, R.anim.push_bottom_out);
    }

    public static void clearTransition() {
        // Passing 0 for all four resources clears the animations set by the two methods above.
        BaseActivityTalent.setNextPendingTransition(0, 0, 0, 0);
    }

    /**
     * 设置下一个 Activity 的进出动画： 淡入淡出
     */
    public static void overrideFadeTransition() {
        BaseActivityTalent.setNextPendingTransition(
                R.anim.anim_push_fade_in, R.anim.anim_push_fade_out,
                R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
    }

    /**
     * Launches the given activity.
     *
     * @param sender       The activity that will launch the intent.
     * @param launchIntent The Intent to launch an activity with.
     * @return Whether or not launching the given activity was successful.
     */
    public static boolean startActivity(Activity sender, Intent launchIntent) {
        return startActivityWithOptionalNewTask(sender, launchIntent, false);
    }

    /**
     * Launches the given activity. Also allows for the option of launching it as a "fresh" activity (a
     * new task).
     *
     * @param sender        The activity that will launch the intent.
     * @param launchIntent  The Intent to launch an activity with.
     * @param freshActivity Whether or not to use Intent.FLAG_ACTIVITY_NEW_TASK.
     * @return Whether or not launching the given activity was successful.
     */
    public static boolean startActivityWithOptionalNewTask(Activity sender, Intent launchIntent, boolean freshActivity) {
        try {
            // The flag is added to the caller's Intent object itself, so it stays on it even if
            // the launch fails.
            if (freshActivity)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sender.startActivity(launchIntent);
            // Set only after startActivity returns, so a failed launch leaves the pending
            // transition unchanged.
            setPushRightTransition();
            return true;
        } catch (ActivityNotFoundException e) {
            if (DEBUG) {
                Log.e("ActivityUtils", "ActivityNotFoundException: ", e);
            }
        } catch (SecurityException e) {
            if (DEBUG) {
                Log.e("ActivityUtils", "SecurityException: ", e);
            }
            if (DEBUG) {
                Log.e("ActivityUtils", "Launcher does not have the permission to launch " + launchIntent +
                        ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                        "or use the exported attribute for this activity.", e);
            }
        }

        return false;
    }

    public static boolean startActivityFromContext(Context context, Intent launchIntent) {
        try {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. It is
            // added here even when the context is an Activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(launchIntent);
            setPushRightTransition();
            return true;
        } catch (ActivityNotFoundException e) {
            if (DEBUG) {
                Log.e("ActivityUtils", "ActivityNotFoundException: ", e);
                // The toast is shown only in debug builds.
                ToastHelper.showShortToast(e.getMessage());
            }
        } catch (Exception e) {
            if (DEBUG) {
                Log.e("ActivityUtils", "Exception: ", e);
            }
        }

        return false;
    }

    public static boolean startActivityForResultFromContext(Context context, Intent launchIntent, int requestCode) {
        boolean res = true;

        try {
            // Only an Activity can receive a result. Other contexts start the activity in a new
            // task, and requestCode has no effect for them.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(launchIntent, requestCode);
            } else {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(launchIntent);
            }

            setPushRightTransition();

        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here. A SecurityException reaches the
            // caller.
            if (DEBUG) {
                Log.e("ActivityUtils", "Exception: ", e);
            }
            res = false;
        }

        return res;
    }
}
