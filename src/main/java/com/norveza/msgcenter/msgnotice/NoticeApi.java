package com.norveza.msgcenter.msgnotice;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.ByteArrayCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.M9Util;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.msgcenter.MsgPageData;
import com.norveza.support.appconfig.AppConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeApi {

    public static final int CODE_FAIL = 10103;

    public Result<MsgPageData<NoticeItem>> requestNotices(String lastId, String readMark) {
        final Result<MsgPageData<NoticeItem>> response = new Result<>();
        final RequestParams params = new RequestParams(false);
        params.setAlreadyEncoded(true);
        params.addParam("userId", AccountUtil.getCurrentUserId());
        params.addParam("count", String.valueOf(20));
        String id = TextUtils.isEmpty(lastId) ? "0" : lastId;
        params.addParam("lastId", id);
        params.addParam("readMark", TextUtils.isEmpty(readMark) ? "0" : readMark);
        params.addParam("timestamp", String.valueOf(CommonUtils.currentTimeSeconds()));
        EncryptUtils.encryptRequest(params);
        EncryptUtils.encodeValuesDefault(params.getParams());
        params.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(params);
        HttpRequestSender.create().post(AppConfigManager.getServerUrls("aggregate", UrlConstants.getSystemNotifyPath()), params, new ByteArrayCallback() {
            @Override
            public void onError(Throwable throwable) {
                response.setCode(CODE_FAIL);
            }

            @Override
            public void onSucceed(int status, byte[] data) {
                if (data == null || data.length == 0) {
                    response.setCode(CODE_FAIL);
                }
                Result<MsgPageData<NoticeItem>> result = parseResponse(M9Util.m9Decode(data));
                response.cloneResult(result);
            }
        });
        return response;
    }

    public static Result<MsgPageData<NoticeItem>> parseResponse(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        Result<MsgPageData<NoticeItem>> result = new Result<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int code = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                MsgPageData<NoticeItem> pageData = new MsgPageData<>();
                pageData.setCursor(jsonStr);
                pageData.setHasMoreData(dataObj.optInt("hasMore", 0) != 0);
                pageData.setCategory(dataObj.optString("readMark", ""));
                JSONArray jsonArray = dataObj.optJSONArray("list");
                if (jsonArray != null) {
                    int count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonItem = jsonArray.optJSONObject(i);
                        if (jsonItem != null) {
                            NoticeItem item = new NoticeItem();
                            item.setMessageId(jsonItem.optString("id"));
                            item.setTimeStamp(jsonItem.optLong("timestamp"));
                            item.setObjectId(jsonItem.optString("objectId"));
                            item.setTitle(jsonItem.optString("title"));
                            item.setDesc(jsonItem.optString("desc"));
                            item.setImageUrl(jsonItem.optString("image"));
                            item.setJumpUrl(jsonItem.optString("jump"));
                            item.setStatus(jsonItem.optString("status"));
                            item.setDeleted(jsonItem.optInt("isDel", 0) != 0);
                            pageData.addItem(item);
                        }
                    }
                }
                result.setResult(pageData);
            }
            result.setCode(code);
            result.setMsg(message);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
