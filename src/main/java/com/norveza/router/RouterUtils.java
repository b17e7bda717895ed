/*
 * Static helpers for launching activities from the router: copying a JSON object's entries into
 * Intent or Nav extras, tagging and reading the source of a launch, and starting an Activity while
 * turning launch failures into false. After each successful start, applyPushTransition records
 * push-style animation resource ids in static fields shared by all callers.
 */
package com.norveza.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.nav.Nav;
import com.norveza.controller.router.R;

import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONObject;

public class RouterUtils {
    //启动一个新Activity时进场动画
    private static int sNextEnterAnimWhenStarting;
    //启动一个新Activity时退场动画
    private static int sNextExitAnimWhenStarting;
    //finish一个Activity时进场的动画
    private static int sNextEnterAnimWhenFinishing;
    //finish一个Activity时的退场动画
    private static int sNextExitAnimWhenFinishing;
    //向Intent中塞入 JsonExtras
    public static void putJsonExtras(Intent intent, String jsonData) {
        // Each value is turned into text with String.valueOf and then URL-decoded as UTF-8, so
        // {"id":12,"q":"a%20b+c"} gives the string extras id="12" and q="a b c". A nested object
        // or array is stored as its JSON text. Empty or null input adds nothing, and any parse or
        // decode error ends the loop, leaving the keys already copied in place.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    if (intent != null) {
                        intent.putExtra(key, URLDecoder.decode(String.valueOf(value), "UTF-8"));
                    }
                }
            } catch (Exception e) {
                if (RouterConfig.isDebug()) {
                    e.printStackTrace();
                }
            }

        }
    }

    //向Nav中塞入 JsonExtras
    public static void putNavJsonExtras(Nav nav, String jsonData) {
        // Same conversion as putJsonExtras, but each decoded string goes into a Nav builder
        // instead of an Intent.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = jsonObject.get(key);
                    if (nav != null) {
                        nav.putExtra(key, URLDecoder.decode(String.valueOf(value), "UTF-8"));
                    }
                }
            } catch (Exception e) {
                if (RouterConfig.isDebug()) {
                    e.printStackTrace();
                }
            }

        }
    }

    //向Intent中塞入 From
    public static void putFromExtra(Intent intent, String from) {
        if (intent != null) {
            // The source tag lives under the key _intentFrom, which getFromExtra reads back.
            intent.putExtra("_intentFrom", from);
        }
    }

    //从Intent中获取 From
    public static String getFromExtra(Intent intent) {
        if (intent == null) {
            return null;
        }
        return intent.getStringExtra("_intentFrom");
    }

    //设置进入时的动画和推出时的动画
    public static void applyPushTransition() {
        setNextPendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out,
                R.anim.anim_push_left_in, R.anim.anim_push_right_out);
    }

    /**
     * Only stores the four ids; the caller chooses the enter and exit animations for both starting
     * and finishing.
     */
    private static void setNextPendingTransition(int nextEnterAnimWhenStarting, int nextExitAnimWhenStarting,
                                          int nextEnterAnimWhenFinishing, int nextExitAnimWhenFinishing) {
        sNextEnterAnimWhenStarting = nextEnterAnimWhenStarting;
        sNextExitAnimWhenStarting = nextExitAnimWhenStarting;
        sNextEnterAnimWhenFinishing = nextEnterAnimWhenFinishing;
        sNextExitAnimWhenFinishing = nextExitAnimWhenFinishing;
    }

    //启动Activity
    public static boolean startActivity(Activity activity, Intent intent) {
        return startActivityWithOptionalNewTask(activity, intent, false);
    }

    //启动Activity，可选添加 NEW_TASK 标记
    public static boolean startActivityWithOptionalNewTask(Activity activity, Intent intent, boolean newTask) {
        // Only ActivityNotFoundException and SecurityException are caught and turned into false,
        // and they are logged only in debug builds. A null intent or activity raises an exception
        // that propagates. The transition ids are recorded only after the start call returns.
        try {
            if(newTask){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
            applyPushTransition();
            return true;
        } catch (ActivityNotFoundException ex) {
            if (RouterConfig.isDebug()) {
                Log.e("RouterUtils", "ActivityNotFoundException: ", ex);
            }
        } catch (SecurityException ex) {
            if (RouterConfig.isDebug()) {
                Log.e("RouterUtils", "SecurityException: ", ex);
            }
            if (RouterConfig.isDebug()) {
                Log.e("RouterUtils", "Launcher does not have the permission to launch " + intent +
                        ". Make sure to create a MAIN intent-filter for the corresponding activity "
                        + "or use the exported attribute for this activity.", ex);
            }
        }
        return false;
    }

    //使用 Context 启动Activity
    public static boolean startActivityForResult(Context context, Intent intent, int requestCode) {
        boolean result = true;
        try {
            // An Activity context starts for a result with the request code. Any other context
            // cannot, so it gets FLAG_ACTIVITY_NEW_TASK and a plain start, and the request code is
            // not used.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            applyPushTransition();
        } catch (ActivityNotFoundException e) {
            result = false;
            if (RouterConfig.isDebug()) {
                Log.e("RouterUtils", "Exception: ", e);
            }
        }
        return result;
    }
}
