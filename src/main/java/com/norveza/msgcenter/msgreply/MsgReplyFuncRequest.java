/*
 * Sends the four comment actions (praise, top, jing and god-reply) to the "aggregate" server. Each
 * static method builds form parameters: a "do" action name, the comment mid, the current user id
 * as "sqUid", and either the root mid or the author id. Top, jing and god-reply also send "act" as
 * "add" or "del". Each method posts them with a StringCallback and returns a Result right after
 * calling post. The callback writes the JSON "status" and "message" into that Result, so the
 * returned object holds the server answer only once the callback has run. MsgReplyItemView calls
 * these on a work thread and treats code 200 as success.
 */
package com.norveza.msgcenter.msgreply;

import android.text.TextUtils;

import com.bravadex.android.utils.StringUtils2;
import com.norveza.account2.AccountUtil;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import org.json.JSONObject;

public class MsgReplyFuncRequest {
    /**
     * Sends no "act" parameter, so this request can only add a praise, never remove one.
     */
    public static Result praise(final String mid, final String rootMid) {
        final Result result = new Result();
        HttpRequestSender requestSender = HttpRequestSender.create();
        // Server host list comes from app config for the "aggregate" service, combined with the
        // praise path.
        String[] urls = AppConfigManager.getServerUrls("aggregate", UrlConstants.getCommentZanPath());
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("do", "sp_zan");
        // The acting user is always the logged-in account, read at call time.
        String id = AccountUtil.getCurrentUserId();
        requestParams.addParam("mid", StringUtils2.safeString(mid));
        requestParams.addParam("sqUid", StringUtils2.safeString(id));
        requestParams.addParam("rootMid", StringUtils2.safeString(rootMid));
        NetworkParamKeys.getRequestTag(requestParams);
        StringCallback callback = new StringCallback() {
            @Override
            public void onSucceed(int resultCode, String data) {
                // An empty body leaves the Result untouched, so the caller sees whatever default
                // code a new Result carries.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt yields 0 when "status" is missing or not numeric, which the item
                        // view then treats as a failure because it only accepts 200.
                        int status = jsonObject.optInt("status");
                        String message = jsonObject.optString("message");
                        result.setCode(status);
                        result.setMsg(message);
                        if (AppConfig.DEBUG) {
                            AppLog.debug("MsgReplyFuncRequest", "praise msg = " + status + "," + message);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Network errors leave the Result unchanged; the caller gets no message and shows its
            // generic error toast.
            @Override
            public void onError(Throwable e) {

            }
        };
        requestSender.post(urls, requestParams, callback);
        // Returned immediately after post; its code and message are filled by the callback above.
        return result;
    }

    /**
     * Toggles god-reply status: isSetGod true sends act=add, false sends act=del, keyed by mid and
     * rootMid.
     */
    public static Result setGod(final String mid, final String rootMid, final boolean isSetGod) {
        final Result result = new Result();
        HttpRequestSender requestSender = HttpRequestSender.create();
        String[] urls = AppConfigManager.getServerUrls("aggregate", UrlConstants.getCommentShenPath());
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("do", "sp_shen");
        String id = AccountUtil.getCurrentUserId();
        requestParams.addParam("mid", StringUtils2.safeString(mid));
        requestParams.addParam("rootMid", StringUtils2.safeString(rootMid));
        // The item view passes the negation of the current flag, e.g. a reply with isGodReply
        // false produces act=add.
        requestParams.addParam("act", isSetGod ? "add" : "del");
        requestParams.addParam("sqUid", StringUtils2.safeString(id));
        NetworkParamKeys.getRequestTag(requestParams);
        StringCallback callback = new StringCallback() {
            @Override
            public void onSucceed(int resultCode, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String message = jsonObject.optString("message");
                        result.setCode(status);
                        result.setMsg(message);
                        if (AppConfig.DEBUG) {
                            AppLog.debug("MsgReplyFuncRequest", "setGod msg = " + status + "," + message);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        requestSender.post(urls, requestParams, callback);
        return result;
    }

    /**
     * Marks or unmarks a comment as jing; unlike praise and setGod it identifies the comment by
     * mid plus authorId rather than rootMid.
     */
    public static Result setPerfect(final String mid, final String authorId, final boolean isSetPerfect) {
        final Result result = new Result();
        HttpRequestSender requestSender = HttpRequestSender.create();
        String[] urls = AppConfigManager.getServerUrls("aggregate", UrlConstants.getCommentJingPath());
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("do", "sp_jing");
        String id = AccountUtil.getCurrentUserId();
        requestParams.addParam("mid", StringUtils2.safeString(mid));
        requestParams.addParam("authorId", StringUtils2.safeString(authorId));
        // isSetPerfect true sends "add", false sends "del".
        requestParams.addParam("act", isSetPerfect ? "add" : "del");
        requestParams.addParam("sqUid", StringUtils2.safeString(id));
        NetworkParamKeys.getRequestTag(requestParams);
        StringCallback callback = new StringCallback() {
            @Override
            public void onSucceed(int resultCode, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String message = jsonObject.optString("message");
                        // Status and message are copied together, so a parsed response always
                        // overwrites both fields.
                        result.setCode(status);
                        result.setMsg(message);
                        if (AppConfig.DEBUG) {
                            AppLog.debug("MsgReplyFuncRequest", "setPerfect msg = " + status + "," + message);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        requestSender.post(urls, requestParams, callback);
        return result;
    }

    /**
     * Pins or unpins a comment; same parameter shape as setPerfect, differing only in path and
     * "do" value.
     */
    public static Result setTop(final String mid, final String authorId, final boolean isSetTop) {
        final Result result = new Result();
        HttpRequestSender requestSender = HttpRequestSender.create();
        String[] urls = AppConfigManager.getServerUrls("aggregate", UrlConstants.getCommentTopPath());
        RequestParams requestParams = new RequestParams();
        requestParams.addParam("do", "sp_top");
        String id = AccountUtil.getCurrentUserId();
        requestParams.addParam("mid", StringUtils2.safeString(mid));
        requestParams.addParam("authorId", StringUtils2.safeString(authorId));
        // isSetTop true sends "add", false sends "del".
        requestParams.addParam("act", isSetTop ? "add" : "del");
        requestParams.addParam("sqUid", StringUtils2.safeString(id));
        NetworkParamKeys.getRequestTag(requestParams);
        StringCallback callback = new StringCallback() {
            @Override
            public void onSucceed(int resultCode, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.optInt("status");
                        String message = jsonObject.optString("message");
                        result.setCode(status);
                        result.setMsg(message);
                        if (AppConfig.DEBUG) {
                            AppLog.debug("MsgReplyFuncRequest", "setTop msg = " + status + "," + message);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        requestSender.post(urls, requestParams, callback);
        return result;
    }
}
