/*
 * Sends the server requests behind batch downloads. requestChapterBatch posts a book's chapter
 * range, type, user and timestamp to the chapter-download server URLs, and its callback fills an
 * ApiResponse through parseBatchResponse, which maps the JSON state, message, package URL and
 * bagSize into it. getEpubBookDetail resolves the EPUB server URLs and hands them to
 * requestEpubBookDetail, which sends the book id and pack type as headers and returns the parsed
 * EpubBookDetail from executeSync.
 */
package com.norveza.download.batch;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.StringUtils2;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.database.model.DbUserInfo;
import com.norveza.model.bean.EpubBookDetail;
import com.norveza.response.ApiResponse;
import com.norveza.support.appconfig.AppConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchDownloadRequests {

    public static ApiResponse requestChapterBatch(String bookId, String startCid,
                                                  String endCid, String type) {
        // A signed-in user is required, since getUserId is called on this result without a check.
        DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
        HttpRequestSender httpRequestSender = HttpRequestSender.create();
        String url = UrlConstants.getChapterDownUrlPublicPath();
        // The whole list of server URLs for the "aggregate" group is handed to post.
        String[] urlPaths = AppConfigManager.getServerUrls("aggregate", url);

        RequestParams params = new RequestParams();
        params.addParam("bookId", StringUtils2.safeString(bookId));
        // The timestamp is sent in seconds.
        params.addParam("timestamp", StringUtils2.safeString(String.valueOf(CommonUtils.currentTimeSeconds())));
        params.addParam("type", StringUtils2.safeString(type));
        params.addParam("user_id", StringUtils2.safeString(userInfo.getUserId()));
        params.addParam("startCid", StringUtils2.safeString(startCid));
        params.addParam("endCid", StringUtils2.safeString(endCid));
        params.addParam("reqEncryptType", "-1");
        params.addParam("reqEncryptParam", "");
        params.addParam("resEncryptType", "-1");

        NetworkParamKeys.getRequestTag(params);

        final ApiResponse response = new ApiResponse();
        // 请求服务器
        httpRequestSender.post(urlPaths, params, new StringCallback() {
            @Override
            public void onError(Throwable throwable) {
                // On error only the success flag is set. The code, message and extras stay unset.
                response.setSuccess(false);
            }

            @Override
            public void onSucceed(int statusCode, String responseContent) {
                // The HTTP status code is not used. Only the body decides the outcome.
                parseBatchResponse(responseContent, response);
            }
        });

        return response;
    }

    private static void parseBatchResponse(String res, ApiResponse response) {
        // An empty body, or one that is not a JSON object, leaves the response unchanged.
        if (!TextUtils.isEmpty(res)) {
            try {
                JSONObject result = new JSONObject(res);
                String state = result.optString("state");
                String message = result.optString("message");
                JSONObject data = result.optJSONObject("data");
                String url = null;
                int bagSize = 0;
                // Without a data object, the URL is stored as null and the size as 0.
                if (data != null) {
                    url = data.optString("url");
                    bagSize = data.optInt("bagSize");
                }
                response.setErrCode(state);
                response.setErrMsg(message);
                // Success only when the state string is exactly "200". Any other state keeps its
                // code and message with success set to false.
                response.setSuccess(TextUtils.equals(state, "200"));
                response.putExtra("data_key_url", url);
                response.putExtra("data_key_file_size", bagSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取epub书籍的批量下载信息
     */
    public static HttpResult<EpubBookDetail> getEpubBookDetail(String bookId, String packType) {
        // Looks up the server URLs for the EPUB path in the "aggregate" group.
        String[] epubDownUrlPaths = AppConfigManager.getServerUrls("aggregate", UrlConstants.getEpubDownUrlPath());
        return requestEpubBookDetail(bookId, packType, epubDownUrlPaths);
    }

    public static HttpResult<EpubBookDetail> requestEpubBookDetail(String bookId, String packType, String[] epubDownUrlPath) {
        // Book id and pack type travel as request headers, each made safe through safeString.
        return NetFacade.createTaskFromUrls(epubDownUrlPath)
                .addHeader("bookId", StringUtils2.safeString(bookId))
                .addHeader("packType", StringUtils2.safeString(packType))
                .executeSync(EpubBookDetail.class);
    }

}
