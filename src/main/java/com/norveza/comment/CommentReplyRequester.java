/*
 * Sends a user's reply to a comment to the server and wraps the outcome in a ReplyResult. Both
 * commit methods follow the same path. They read the current account, build parameters from a
 * CommentPageInfo with each value passed through nonNullString, add a request tag, and post to the
 * URLs resolved for the "aggregate" server. The ReplyResult they return is the same object the
 * callback fills in: onError marks it with status "-1" and a network-error message, and onSucceed
 * parses the response body into it.
 */
package com.norveza.comment;

import android.text.TextUtils;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyRequester {

    /**
     * Holds the parsed server reply. All fields stay null until parseResponse or an error callback
     * sets them, so each status check below returns false on a fresh instance.
     */
    public static class ReplyResult {
        public String status; // 状态码
        public String message; // 提示信息

        public String mid; // 评论id
        public String pubTime; // 发布时间

        public String level; // 等级

        public String levelMessage; // 等级提示语

        public boolean isSuccess() {
            return TextUtils.equals(status, "200");
        }

        public boolean isCode10008() {
            return TextUtils.equals(status, "10008");
        }

        public boolean isCode10006() {
            return TextUtils.equals(status, "10006");
        }
        /**
         * True only for level "2" or "3"; any other value, including null, gives false.
         */
        public boolean isLevelHigh() {
            return TextUtils.equals(level, "3") || TextUtils.equals(level, "2");
        }

        public boolean isCode21503() {
            return TextUtils.equals(status, "21503");
        }
        public boolean isCode21504() {
            return TextUtils.equals(status, "21504");
        }
        public boolean isCode21505() {
            return TextUtils.equals(status, "21505");
        }
        /**
         * The request callbacks in this class write "-1" when the request fails.
         */
        public boolean isNetworkError() {
            return TextUtils.equals(status, "-1");
        }

        /**
         * Fills this object from a JSON body with status, message and an optional data object, and
         * returns this. optString gives an empty string for a missing key. If data is absent, mid,
         * level and the other data fields keep their previous values. Malformed JSON is caught and
         * printed before any field is assigned, so the object is left unchanged.
         */
        ReplyResult parseResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.optString("status");
                message = jsonObject.optString("message");
                JSONObject data = jsonObject.optJSONObject("data");

                if (data != null) {
                    mid = data.optString("mid");
                    pubTime = data.optString("");

                    level = data.optString("level");
                    levelMessage = data.optString("levelMsg");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public String toString() {
            String value = "status = ";
            value = value + status;
            value += ", msg = " + message;
            value += ", level = " + level;
            value += ", mid = " + mid;
            value += ", levelMsg = "+levelMessage;
            value += ""+pubTime;
            return value;
        }

    }

    /**
     * Posts a reply on a book comment. A null pageInfo returns an empty ReplyResult without
     * sending any request, so isSuccess() and isNetworkError() are both false for it.
     */
    public static ReplyResult commitBookReply(final CommentPageInfo pageInfo) {
        if (pageInfo == null) {
            return new ReplyResult();
        }
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();

        HttpRequestSender httpRequester = HttpRequestSender.create();

        String[] urls = AppConfigManager.getServerUrls("aggregate",
                UrlConstants.getReplyPath());
        RequestParams params = new RequestParams();
        params.addParam("", "sp_reply");
        params.addParam("appid", "10000");
        // Time is sent in whole seconds; for example 12345678 ms becomes "12345".
        params.addParam("app_time", System.currentTimeMillis() / 1000 + "");
        // Every value goes through nonNullString, so a null field is sent as an empty value.
        params.addParam("sqUid", nonNullString(userInfo.getUserId()));
        params.addParam("bookName", nonNullString(pageInfo.getBookName()));
        params.addParam("authorName", nonNullString(pageInfo.getAuthor()));
        params.addParam("text", nonNullString(pageInfo.getContent()));
        params.addParam("authorId", nonNullString(pageInfo.getAuthorId()));
        params.addParam("bookId", nonNullString(pageInfo.getBookId()));
        params.addParam("source", nonNullString(pageInfo.getSource()));
        params.addParam("rootMid", nonNullString(pageInfo.getRootMid()));
        params.addParam("rootUid", nonNullString(pageInfo.getRootUid()));
        params.addParam("repliedMid", nonNullString(pageInfo.getRepliedMid()));
        params.addParam("repliedUid", nonNullString(pageInfo.getRepliedUid()));

        NetworkParamKeys.getRequestTag(params);
        // The result is created before the post and captured by the callback. What a caller reads
        // from it depends on whether a callback has run by then.
        final ReplyResult result = new ReplyResult();
        httpRequester.post(urls, params, new StringCallback() {
            @Override
            public void onError(Throwable t) {
                // isNetworkError() recognises a failed request by this status "-1", which is
                // paired with the localized net_error_text message.
                result.status = "-1";
                result.message = AppContextHolder.getApplication().getString(R.string.net_error_text);
            }

            @Override
            public void onSucceed(int code, String t) {
                AppLog.d("BookCommentRequester", "commitBookReply  result = " +t);
                // The code argument is not examined. Any body that arrives is parsed, and a
                // non-JSON body leaves status as it was.
                result.parseResponse(t);
            }
        });

        return result;
    }

    /**
     * Maps null and "" to "" and returns any other string unchanged.
     */
    private static String nonNullString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * Posts a reply in the author-reply flow. It follows the same steps as commitBookReply and
     * handles a null pageInfo the same way. It uses the path from UrlConstants.getRpReplyPath()
     * and sends the user id under "sq_uid" instead of "sqUid". It also omits book name, author
     * name and book id.
     */
    public static ReplyResult commitAuthorReply(final CommentPageInfo pageInfo) {
        if (pageInfo == null) {
            return new ReplyResult();
        }
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();

        HttpRequestSender httpRequester = HttpRequestSender.create();

        String[] urls = AppConfigManager.getServerUrls("aggregate",
                UrlConstants.getRpReplyPath());
        RequestParams params = new RequestParams();
        params.addParam("", "rp_reply");
        params.addParam("appid", "10000");
        params.addParam("sq_uid", nonNullString(userInfo.getUserId()));
        params.addParam("app_time", System.currentTimeMillis() / 1000 + "");
        params.addParam("rootMid", nonNullString(pageInfo.getRootMid()));
        params.addParam("rootUid", nonNullString(pageInfo.getRootUid()));
        params.addParam("text", nonNullString(pageInfo.getContent()));
        params.addParam("source", nonNullString(pageInfo.getSource()));
        params.addParam("repliedMid", nonNullString(pageInfo.getRepliedMid()));
        params.addParam("repliedUid", nonNullString(pageInfo.getRepliedUid()));
        params.addParam("authorId", nonNullString(pageInfo.getAuthorId()));

        NetworkParamKeys.getRequestTag(params);
        final ReplyResult result = new ReplyResult();
        httpRequester.post(urls, params, new StringCallback() {
            @Override
            public void onError(Throwable t) {
                result.status = "-1";
                result.message = AppContextHolder.getApplication().getString(R.string.net_error_text);
            }

            @Override
            public void onSucceed(int code, String t) {
                AppLog.d("BookCommentRequester", "commitAuthorReply  result = " +t);
                result.parseResponse(t);
            }
        });

        return result;
    }
}
