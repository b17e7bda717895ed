package com.norveza.comment;

import android.text.TextUtils;

import com.norveza.account2.AccountManagerProvider;
import com.norveza.controller.main.R;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表书评（书籍页与作者页），与 CommentReplyRequester 的回复同一接口、同一组状态码
 */
public class CommentHelper {

    private static final String COMMENT_PATH = "/api/jcomment/novel/i.php?do=sp_comment";
    private static final String AUTHOR_COMMENT_PATH = "/api/jcomment/novel/i.php?do=rp_comment";

    public static class CommentResult {
        public String status;
        public String message;
        public String mid;
        public String level;
        public String riskMessage;

        public boolean isSuccess() {
            return TextUtils.equals(status, "200");
        }

        /** 自己的评论已发表 */
        public boolean isSelf() {
            return isSuccess() && !TextUtils.isEmpty(mid);
        }

        public boolean isHighRisk() {
            return TextUtils.equals(level, "3") || TextUtils.equals(level, "2");
        }

        public boolean needLogin() {
            return TextUtils.equals(status, "10008");
        }

        public boolean isSecretInvalid() {
            return TextUtils.equals(status, "10006");
        }

        public boolean needClearSecret() {
            return isSecretInvalid();
        }

        public boolean isTooFast() {
            return TextUtils.equals(status, "21505");
        }

        public boolean isUpperBound() {
            return TextUtils.equals(status, "21503");
        }

        void parse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                status = json.optString("status");
                message = json.optString("message");
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    mid = data.optString("mid");
                    level = data.optString("level");
                    riskMessage = data.optString("levelMsg");
                }
            } catch (JSONException e) {
                status = "-1";
            }
        }

        @Override
        public String toString() {
            return "status = " + status + ", msg = " + message + ", mid = " + mid + ", level = " + level;
        }
    }

    public static CommentResult commitBookComment(CommentPageInfo pageInfo) {
        return commit(COMMENT_PATH, pageInfo);
    }

    public static CommentResult commitAuthorComment(CommentPageInfo pageInfo) {
        return commit(AUTHOR_COMMENT_PATH, pageInfo);
    }

    /** 评论框发送：作者页来源发到作者评论区，其余发到书评区 */
    public static CommentResult send(CommentPageInfo pageInfo) {
        if (pageInfo != null && TextUtils.equals(pageInfo.getSource(), CommentPageInfo.SOURCE_AUTHOR)) {
            return commitAuthorComment(pageInfo);
        }
        return commitBookComment(pageInfo);
    }

    private static CommentResult commit(String path, CommentPageInfo pageInfo) {
        final CommentResult result = new CommentResult();
        if (pageInfo == null) {
            return result;
        }
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        RequestParams params = new RequestParams();
        params.addParam("appid", "10000");
        params.addParam("app_time", System.currentTimeMillis() / 1000 + "");
        params.addParam("sqUid", nonNull(userInfo.getUserId()));
        params.addParam("bookId", nonNull(pageInfo.getBookId()));
        params.addParam("bookName", nonNull(pageInfo.getBookName()));
        params.addParam("authorId", nonNull(pageInfo.getAuthorId()));
        params.addParam("authorName", nonNull(pageInfo.getAuthor()));
        params.addParam("text", nonNull(pageInfo.getContent()));
        params.addParam("score", String.valueOf(pageInfo.getScore()));
        params.addParam("source", nonNull(pageInfo.getSource()));
        NetworkParamKeys.getRequestTag(params);
        HttpRequestSender.create().post(AppConfigManager.getServerUrls("aggregate", path), params, new StringCallback() {
            @Override
            public void onError(Throwable t) {
                result.status = "-1";
                result.message = AppContextHolder.getApplication().getString(R.string.net_error_text);
            }

            @Override
            public void onSucceed(int code, String response) {
                result.parse(response);
            }
        });
        return result;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
