/*
 * Holds a process-wide UMID string filled in by initUMID, which queries the security SDK, stores
 * the token and then refreshes CommonParams so it can pick up the new value. initUmidAsync runs
 * that on a MyTask background task unless the current value already passes isValid.
 */
package com.norveza.common;

import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.AppLog;
import com.taobao.b.a_2;

public class UmidUtils {

    /**
     * Starts empty, so getUmid returns an empty string until initUMID has finished.
     */
    private static String umid = "";

    /**
     * 获取 UMID
     *
     * @return umid
     */
    public static String getUmid() {
        return umid;
    }

    /**
     * 在后台任务中获取 UMID
     */
    public static void initUmidAsync() {
        if (isValid()) {
            return;
        }

        MyTask.execute(new Runnable() {
            @Override
            public void run() {
                initUMID();
            }
        });
    }

    /**
     * 获取 UMID
     */
    public static synchronized void initUMID() {
        // Stays empty if the manager is null or any call throws, so a failed attempt overwrites
        // umid with an empty value.
        String umidToken = "";

        try {
            //初始化 SecurityGuardManager 对象
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(AppContextHolder.getApplication());
            if (securityGuardManager != null) {
                a_2 tokenComp = a_2.gU(AppContextHolder.getApplication());
                tokenComp.a("YOUR_UMID_APP_KEY", 0, null);
                umidToken = tokenComp.getSecurityToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        umid = umidToken;
        CommonParams.refreshParams();
        if (AppConfig.DEBUG) {
            AppLog.e("umid", "umid : " + umid);
        }
    }

    /**
     * 验证 umid 的有效性
     */
    public static boolean isValid() {
        // Both an empty value and the one fixed string checked here count as invalid, which lets a
        // later initUmidAsync call try again.
        return !TextUtils.isEmpty(umid) && !TextUtils.equals("000000000000000000000000", umid);
    }
}
