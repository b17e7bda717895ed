/*
 * Process-wide singleton holding recharge state and launching the recharge mode page. getInstance
 * creates the instance lazily with double-checked locking on the volatile field. The static block
 * loads the fail reason and fail tip strings from the application resources when the class is
 * first loaded, so the application in AppContextHolder must be available by then.
 */
package com.norveza.payment.recharge;

import android.app.Activity;
import android.content.Intent;

import com.norveza.android.app.ActivityLauncher;
import com.norveza.payment.R;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc:充值管理类
 */
public class RechargeManager {
    private static volatile RechargeManager instance;
    private Map<String, WeakReference<Activity>> activityRefs = new HashMap();
    private RechargeModeListener modeListener;
    private static List<String> failTips = new ArrayList();
    private static List<String> failReasons = new ArrayList();
    private RechargeResultHolder resultHolder = new RechargeResultHolder();
    /**
     * Stays 2 until setDisplayType changes it.
     */
    private int displayType = 2;

    public static RechargeManager getInstance() {
        if (instance == null) {
            synchronized (RechargeManager.class) {
                if (instance == null) {
                    instance = new RechargeManager();
                }
            }
        }

        return instance;
    }

    public int getDisplayType() {
        return this.displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * The listener is stored before launching and stays stored even when the launch fails. The
     * page class is looked up by name and started for result with request code 998; any exception,
     * such as the class not being found, is only logged.
     */
    public void openRechargeModeActivity(Activity context, String pageFrom, RechargeModeListener modeListener) {
        this.modeListener = modeListener;

        try {
            Class pageClass = Class.forName("com.norveza.recharge.RechargeModeActivity");
            Intent intent = new Intent(context, pageClass);
            intent.putExtra("scheme_page_from", pageFrom);
            ActivityLauncher.startActivityForResultFromContext(context, intent, 998);
            ActivityLauncher.setPushRightTransition();
        } catch (Exception e) {
            AppLog.error("openRechargeModeActivity", e.getMessage());
        }
    }

    static {
        failReasons.add(AppContextHolder.getApplication().getResources()
                .getString(R.string.recharge_fail_reason));

        failTips.add(AppContextHolder.getApplication().getResources()
                .getString(R.string.recharge_fail_tip));


    }

    public interface RechargeModeListener {
        void onFinish(RechargeResultHolder result);
    }
}
