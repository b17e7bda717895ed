/*
 * Loads and parses the reply notification list. loadReplies builds the paging parameters and signs
 * and encodes them, then adds the shared common parameters after that, so those are left out of
 * the signing and encoding. It posts to the "aggregate" notify path. Its ByteArrayCallback decodes
 * the response bytes with M9Util, then parseReplies turns the JSON into a Result holding a
 * MsgPageData of MsgReply items. loadReplies returns its Result object right away, and the
 * callback copies the parsed result into it with cloneResult.
 */
package com.norveza.msgcenter.msgreply;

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

public class MsgReplyListLoader {

    /**
     * An empty cursor or category is sent as "0"; each request asks for 20 items.
     */
    public Result<MsgPageData<MsgReply>> loadReplies(String cursor, String category) {
        final Result<MsgPageData<MsgReply>> pageResult = new Result<MsgPageData<MsgReply>>();
        // Values are encoded by hand at the encodeValuesDefault call, so the params are flagged as
        // already encoded.
        RequestParams requestParams = new RequestParams(false);
        requestParams.setAlreadyEncoded(true);
        requestParams.addParam("userId", AccountUtil.getCurrentUserId());
        requestParams.addParam("count", String.valueOf(20));
        requestParams.addParam("lastId", TextUtils.isEmpty(cursor) ? "0" : cursor);
        requestParams.addParam("readMark", TextUtils.isEmpty(category) ? "0" : category);
        // The timestamp is in seconds and is added before encryptRequest, so it is among the
        // values covered by it.
        requestParams.addParam("timestamp", String.valueOf(CommonUtils.currentTimeSeconds()));
        EncryptUtils.encryptRequest(requestParams);
        EncryptUtils.encodeValuesDefault(requestParams.getParams());
        // Common parameters are added after encryption and encoding, so they travel unsigned and
        // unencoded.
        requestParams.addParams(CommonParams.getCommonParams());
        NetworkParamKeys.getRequestTag(requestParams);
        HttpRequestSender requestSender = HttpRequestSender.create();
        String[] urls = AppConfigManager.getServerUrls("aggregate", UrlConstants.getActionNotifyPath());
        requestSender.post(
                urls,
                requestParams,
                new ByteArrayCallback() {
                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves the result with code 10103 and no page data.
                        pageResult.setCode(10103);
                    }

                    @Override
                    public void onSucceed(int resultCode, byte[] data) {
                        if (data == null || data.length == 0) {
                            pageResult.setCode(10103);
                        }
                        // The body is M9-decoded into a string before parsing.
                        String content = M9Util.m9Decode(data);
                        Result<MsgPageData<MsgReply>> result = parseReplies(content);
                        // Copies the parsed result into the object that was already returned to
                        // the caller.
                        pageResult.cloneResult(result);
                    }
                });
        return pageResult;
    }

    /**
     * Returns null when the input is empty or the JSON cannot be parsed. Otherwise it returns a
     * Result with status and message, and with page data only when a "data" object is present.
     */
    public static Result<MsgPageData<MsgReply>> parseReplies(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        Result<MsgPageData<MsgReply>> result = new Result<MsgPageData<MsgReply>>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                MsgPageData<MsgReply> msgPageData = new MsgPageData<MsgReply>();
                msgPageData.setCursor(jsonData);
                // Any nonzero "hasMore" means more pages; a missing key counts as 0 and ends
                // paging.
                int hasMore = data.optInt("hasMore", 0);
                msgPageData.setHasMoreData(hasMore != 0);
                // The returned "readMark" is kept as the page category, which a later loadReplies
                // call would send back as its readMark.
                msgPageData.setCategory(data.optString("readMark", ""));
                //解析列表
                JSONArray list = data.optJSONArray("list");
                if (list != null) {
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        // Entries that are not JSON objects are skipped rather than failing the
                        // whole page.
                        JSONObject item = list.optJSONObject(i);
                        if (item != null) {
                            MsgReply msgReply = new MsgReply();
                            msgReply.setMessageId(item.optString("id"));
                            msgReply.setTimeStamp(item.optLong("timestamp"));
                            msgReply.setType(item.optString("type"));
                            msgReply.setStatus(item.optString("status"));
                            msgReply.setNickName(item.optString("nickName"));
                            msgReply.setHeadPic(item.optString("headPic"));
                            msgReply.setJumpUrl(item.optString("jump"));
                            msgReply.setFromUserId(item.optString("fromUserId"));
                            // Reply details sit in a nested "data" object; if it is missing, the
                            // item keeps only its top-level fields.
                            JSONObject dataItem = item.optJSONObject("data");
                            if (dataItem != null) {
                                msgReply.setMid(dataItem.optString("mid"));
                                // Flags arrive as integers: e.g. "isJing": 1 becomes true, while 0
                                // or a missing key becomes false.
                                msgReply.setJing(dataItem.optInt("isJing", 0) != 0);
                                msgReply.setTop(dataItem.optInt("isTop", 0) != 0);
                                msgReply.setGodReply(dataItem.optInt("isGodReply", 0) != 0);
                                msgReply.setAuthor(dataItem.optInt("isAuthor", 0) != 0);
                                msgReply.setTitle(dataItem.optString("title"));
                                msgReply.setDesc(dataItem.optString("desc"));
                                msgReply.setBookId(dataItem.optString("bookId"));
                                msgReply.setBookName(dataItem.optString("bookName"));
                                msgReply.setAuthorId(dataItem.optString("authorId"));
                                msgReply.setAuthorName(dataItem.optString("authorName"));
                                msgReply.setSource(dataItem.optString("source"));
                                msgReply.setRootMid(dataItem.optString("rootMid"));
                                msgReply.setRootUid(dataItem.optString("rootUid"));
                                msgReply.setRepliedMid(dataItem.optString("repliedMid"));
                                msgReply.setRepliedUid(dataItem.optString("repliedUid"));
                                msgReply.setMethod(dataItem.optString("method"));
                            }
                            msgPageData.addItem(msgReply);
                        }
                    }
                }
                result.setResult(msgPageData);
            }

            // Status and message are set even when "data" is absent, so callers can still read a
            // server error.
            result.setCode(status);
            result.setMsg(message);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse exception is printed and null is returned, the same as for empty input.
        return null;
    }
}
