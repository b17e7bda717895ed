/*
 * Turns a full-window night mask on or off per activity and sets the shared dialog night settings
 * to match. Masks are created once per activity, cached in a map and afterwards only recolored.
 */
package com.norveza.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.main.R;
import com.norveza.reader.NorvezaReaderActivity;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppContextHolder;

import java.util.HashMap;

public class NightModeHelper {
    /**
     * Entries stay until removeNightMask, so each masked activity stays reachable from this static
     * map until then.
     */
    private static HashMap<Activity, View> activityMasks = new HashMap<>();

    public static void applyNightMask(Activity activity) {
        // Null, finishing and the two login-auth activity types get no mask and turn dialog night
        // mode off.
        if (activity == null || activity.isFinishing() || (activity instanceof LoginAuthActivity) || (activity instanceof com.cmic.sso.sdk.activity.LoginAuthActivity)) {
            try {
                SqAlertDialog.disableDayNightMode();
            } catch (Exception e) {
            }
            return;
        }
        try {
            boolean isNightMode = SkinConfigUtil.isReaderOperateEnabled();
            SqAlertDialog.enableDayNightMode();
            SqAlertDialog.setIsNightMode(isNightMode);
            int nightMaskColor = activity.getResources().getColor(R.color.common_night_mask);
            SqAlertDialog.setNightMaskColor(nightMaskColor);
            // The reader activity receives the dialog settings but no window mask.
            if (activity instanceof NorvezaReaderActivity) {
                return;
            }
            Window window = activity.getWindow();
            View view = activityMasks.get(activity);
            if (view != null) {
                if (isNightMode) {
                    view.setBackgroundResource(R.color.common_night_mask);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // With no cached mask, one is created only in night mode; day mode adds nothing.
                if (isNightMode) {
                    // Default WindowManager.LayoutParams are MATCH_PARENT in both directions, so
                    // the mask covers the whole content area on top of existing views.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    View mask = new View(AppContextHolder.getApplication());
                    mask.setBackgroundResource(R.color.common_night_mask);
                    window.addContentView(mask, lp);
                    activityMasks.put(activity, mask);
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static void removeNightMask(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activityMasks.containsKey(activity)) {
            // Only the map entry goes; the mask view stays in the activity's window.
            activityMasks.remove(activity);
        }
    }
}
