/*
 * Builds the request parameters for a book error report from a ReportInfo, adds a timestamp and
 * its signature, and posts them to the URL configured under "bookReport". The callback writes its
 * outcome into the same Result object the method returns. It sets code 200 when the server's JSON
 * code is 1, 10006 for any other server code, 10005 when the body is not valid JSON, and 10103 on
 * a request error, each with a message.
 */
package com.norveza.y4.report.model;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.constant.GeneralSignType;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.GeneralSignUtils;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.y4.report.data.ReportInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSender {
    public static Result submitReport(ReportInfo reportInfo) {
        // A null report yields null rather than a Result; ReportView treats that like a failed
        // submission.
        if (reportInfo == null) {
            return null;
        }
        final Result result = new Result();
        HttpRequestSender httpRequestSender = HttpRequestSender.create();
        String url = AppConfigManager.getWebUrl("bookReport");
        RequestParams params = new RequestParams(false);
        params.setAlreadyEncoded(false);
        params.addParam("feedbacktype", "add");
        params.addParam("type", String.valueOf(reportInfo.getType()));
        // Empty or null text fields are sent as the placeholder "空", so each of these parameters
        // carries a non-empty value.
        params.addParam("bid", valueOrPlaceholder(reportInfo.getBookId()));
        params.addParam("book", valueOrPlaceholder(reportInfo.getBookName()));
        params.addParam("author", valueOrPlaceholder(reportInfo.getAuthorName()));
        params.addParam("chapter", valueOrPlaceholder(reportInfo.getChapterName()));
        params.addParam("chapterid", valueOrPlaceholder(reportInfo.getChapterId()));
        // String concatenation turns a null user id into the text "userId=null".
        params.addParam("contact", "userId=" + reportInfo.getUserId());
        // String.valueOf sends a null content as the text "null".
        params.addParam("questiondesc", String.valueOf(reportInfo.getContent()));
        params.addParam("platform", String.valueOf(reportInfo.getPlatform()));

        // The same t string is both sent and passed to the signer, so sn is derived from exactly
        // the value that is sent.
        String t = String.valueOf(CommonUtils.currentTimeSeconds());
        params.addParam("t", t);
        String enSign = GeneralSignUtils.signString(GeneralSignType.BEFORE_REPORT_KEY_TYPE, t).toLowerCase();
        params.addParam("sn", enSign);

        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Throwable e) {
                result.setCode(10103);
                result.setMsg("网络异常");
            }

            @Override
            public void onSucceed(int statusCode, String resultStr) {
                AppLog.info("ReportSendModel", "onSucceed() statusCode=" + statusCode + ",result=" + resultStr);
                try {
                    JSONObject json = new JSONObject(resultStr);
                    int codeid = json.optInt("code");
                    if (1 == codeid) {
                        result.setCode(200);
                    } else {
                        result.setCode(10006);
                    }
                    // The message comes from the server's msg field in both branches; optString
                    // gives an empty string when the field is absent.
                    result.setMsg(json.optString("msg"));
                } catch (JSONException e) {
                    AppLog.error("ReportSendModel", String.valueOf(e));
                    result.setCode(10005);
                    result.setMsg("解析异常");
                }
                AppLog.debug("ReportSendModel", "提交结果：" + (result.getCode() == 200 ? "成功" : "失败"));
            }
        };
        httpRequestSender.post(new String[]{url}, params, callback);
        return result;
    }


    /**
     * Returns the placeholder for null or empty input: "" becomes "空", while " " is kept as it is.
     */
    static String valueOrPlaceholder(String value) {
        return TextUtils.isEmpty(value) ? "空" : value;
    }
}
