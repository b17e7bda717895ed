/*
 * Shared base for the JavaScript bridge handlers. It posts work to the main thread through
 * TaskScheduler's main handler and builds the JSON strings that go back to the web page. There are
 * three shapes: results as {code, message, data}, callback payloads as {succeed, errorCode,
 * errorMsg}, and "javascript:" URLs that call a page function with one quoted argument. Each
 * subclass implements release() to drop the references it holds.
 */
package com.norveza.browser.jsapi.business;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBusiness {

    /**
     * Scheme prefix that turns a function call into a URL the web view can load;
     * getJavascriptMethodUrl prepends it.
     */
    public static final String WEBJSMETHOD_PRIFIX = "javascript:";

    protected static final String TAG = CommonUtils.addSqPrefix(BaseBusiness.class
            .getSimpleName());
    /**
     * Gates stack-trace printing in the callback-data builders below.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Returns at once; the runnable runs later on the main looper, in posting order with other
     * posts to that handler.
     */
    public void runOnUIThread(Runnable run) {
        TaskScheduler.getInstance().getMainHandler().post(run);
    }

    /**
     * dt is a delay in milliseconds, as Handler.postDelayed expects.
     */
    public void runOnUIThreadDelay(Runnable run, long dt) {
        TaskScheduler.getInstance().getMainHandler().postDelayed(run, dt);
    }

    /**
     * Reads the localized failure text from the application held by AppContextHolder.
     */
    static String getFailMessage() {
        return AppContextHolder.getApplication().getString(R.string.webview_data_fail);
    }

    /**
     * 构造成功的返回结果
     */
    public static String buildSuccessResult(JSONObject data) {
        // For example, buildSuccessResult(null) yields an object with "code":200 and
        // "message":"success" and no "data" key.
        return buildResult(200, data, "success");
    }

    /**
     * 构造网页回调返回数据
     */
    public static String buildDefaultCallData(final int status) {
        // Built by concatenation, so buildDefaultCallData(5) gives {"status":5}; an int needs no
        // escaping.
        StringBuilder defCallbackData = new StringBuilder().append("{\"status\":").append(status)
                .append("}");

        return defCallbackData.toString();
    }

    public static String buildResult(int code, JSONObject data, String msg) {
        JSONObject resultJson;
        try {
            resultJson = new JSONObject();
            resultJson.put("code", code);
            // A null or empty message leaves the "message" key out, and a null data leaves "data"
            // out.
            if (!TextUtils.isEmpty(msg)) {
                resultJson.put("message", msg);
            }
            if (data != null) {
                resultJson.put("data", data);
            }
            return resultJson.toString();
        } catch (JSONException e) {
            // If a put fails, callers still get parseable JSON: the fixed fallback object.
            return buildDefaultErrorResult();
        }
    }

    public static String getJavascriptMethodUrl(String methodName, String param) {
        StringBuilder sb = new StringBuilder();
        sb.append(WEBJSMETHOD_PRIFIX).append(methodName).append("(");
        // methodName "cb" with param "x" gives javascript:cb("x"). A null or empty param gives
        // javascript:cb().
        if (!TextUtils.isEmpty(param)) {
            // quote() escapes quotes and backslashes and wraps the value in double quotes, so the
            // page receives a JavaScript string literal.
            sb.append(JSONObject.quote(param));
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * 生成失败的回调数据
     */
    protected String generateFailCallbackData(int errorCode, String errorMsg) {
        // On a JSONException this returns an empty string rather than JSON; callers must tolerate
        // that.
        JSONObject object = new JSONObject();
        try {
            object.put("succeed", 0);
            object.put("errorCode", errorCode);
            object.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return "";
        }
        return object.toString();
    }

    /**
     * 生成成功的回调数据
     */
    protected String generateSuccessCallbackData() {
        JSONObject object = new JSONObject();
        try {
            object.put("succeed", 1);
        } catch (JSONException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
            return "";
        }
        return object.toString();
    }

    /**
     * Assembled without org.json so it cannot throw; it yields {"code":304}.
     */
    protected static String buildDefaultErrorResult() {
        StringBuilder errResult = new StringBuilder().append("{\"code\":")
                .append(304)
                .append("}");
        return errResult.toString();
    }

    /**
     * 释放操作
     */
    abstract void release();

}
