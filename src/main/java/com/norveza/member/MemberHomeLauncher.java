/*
 * Opens the membership home activity and passes its outcome back to the caller through static
 * fields. launch stores a single pending callback, so a second launch replaces the first caller's
 * callback. setResult records the outcome, and notifyResultAndReset delivers it once and then
 * clears everything.
 */
package com.norveza.member;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.utils.ClickUtils;
import com.norveza.member.home.MemberHomeActivity;

import org.json.JSONObject;

/**
 * 启动会员中心
 */
public class MemberHomeLauncher {

    /**
     * False here, so bad arguments return quietly instead of throwing.
     */
    private static boolean DEBUG = false;

    /**
     * 待回调的callback
     */
    private static MemberResultCallback pendingCallback;

    /**
     * Starts at 0, but each notifyResultAndReset sets it to -1.
     */
    private static int code;

    private static String msg = "";

    private static boolean success;

    public static void launch(Activity activity, String page,
                              JSONObject schemeBizData, MemberResultCallback callback) {
        if (activity == null || TextUtils.isEmpty(page)) {
            if (DEBUG) {
                throw new IllegalArgumentException("Required value activity or page was null!");
            }
            return;
        }
        // Launch goes ahead only when isFastClick returns true; otherwise the callback is not
        // stored either.
        if (!ClickUtils.isFastClick()) {
            return;
        }
        pendingCallback = callback;
        Intent intent = new Intent(activity, MemberHomeActivity.class);
        intent.putExtra("page", page);
        if (schemeBizData != null) {
            try {
                // The business data travels as a JSON string extra under "scheme_original_biz".
                intent.putExtra("scheme_original_biz", schemeBizData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(intent);
    }

    /**
     * 注册会员结果
     *
     * @param success true,购买成功；false，购买失败或取消
     */
    public static void setResult(boolean success, int code, String msg) {
        MemberHomeLauncher.success = success;
        MemberHomeLauncher.code = code;
        MemberHomeLauncher.msg = msg;
    }

    /**
     * 通知并重置为初始值
     */
    public static void notifyResultAndReset() {
        // Reads the callback into a local first. If none was registered, the stored result is
        // dropped and reset anyway.
        MemberResultCallback callback = pendingCallback;
        if (callback != null) {
            callback.onResult(success, code, msg);
        }
        pendingCallback = null;
        success = false;
        code = -1;
        msg = "";
    }
}
