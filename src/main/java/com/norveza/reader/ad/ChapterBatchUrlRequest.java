/*
 * Requests download addresses for several chapter ranges of one book in a single call and keeps
 * only the ranges the server reports as unlocked. buildParams encodes each ChapterBatchInfo under
 * a key with its first and last chapter id. While doing so it records the keys in batchKeys and
 * each key's chapter ids in chapterIdMap. parseData later looks up those same keys in the
 * response's data object, so buildParams must run before a response is parsed or nothing is
 * matched.
 */
package com.norveza.reader.ad;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.StringUtils2;
import com.google.gson.JsonObject;
import com.norveza.account2.AccountUtil;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.download.batch.DownloadBatchUtils;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量章节下载地址网络请求
 */
public class ChapterBatchUrlRequest extends NetRequestTask {
    private final String mBookId;
    private final String mType;
    private final int batchDownFlag;
    /**
     * Filled by buildBatchChapterIds in request order; parseUrlInfos looks up only these keys, so
     * response entries under other keys are ignored.
     */
    private final List<String> batchKeys = new ArrayList<>();

    /**
     * Holds the parse result; because it is a field, entries added by an earlier parse stay in it.
     */
    private HashMap<String, ChapterBatchUrlInfo> urlInfoMap = new HashMap<>();
    /**
     * Maps each batch key to its ChapterBatchInfo's chapter ids, which are copied onto the
     * matching ChapterBatchUrlInfo during parsing.
     */
    private HashMap<String, List<String>> chapterIdMap = new HashMap<>();
    private final List<ChapterBatchInfo> chapterBatches;

    public ChapterBatchUrlRequest(String bookId, String type, int batchDownFlag, List<ChapterBatchInfo> chapterBatches) {
        mBookId = bookId;
        mType = type;
        this.batchDownFlag = batchDownFlag;
        this.chapterBatches = chapterBatches;
    }

    @Override
    protected Object parseData(String data, Result responseState) {
        return parseUrlInfos(data, responseState);
    }

    protected HashMap<String, ChapterBatchUrlInfo> parseUrlInfos(String strData, Result<HashMap<String, ChapterBatchUrlInfo>> responseState) {
        // A null or empty body yields null rather than an empty map.
        if (TextUtils.isEmpty(strData)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(strData);
            jsonObject.optString("status");
            final String data = jsonObject.optString("data");
            // A missing or empty "data" field also yields null.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject dataObject = new JSONObject(data);
            // Each key's entry becomes a ChapterBatchUrlInfo; entries that parse to null or are
            // not unlocked are skipped, so with keys A and B where only B is unlocked the map
            // holds B alone.
            for (int i = 0; i < batchKeys.size(); i++) {
                String key = batchKeys.get(i);
                ChapterBatchUrlInfo chapterBatchUrlInfo = JsonUtils.fromJson(dataObject.optString(key), ChapterBatchUrlInfo.class);
                if (chapterBatchUrlInfo == null || !chapterBatchUrlInfo.getDownloadUnlocked()) {
                    continue;
                }
                chapterBatchUrlInfo.setChapterIds(chapterIdMap.get(key));
                urlInfoMap.put(key, chapterBatchUrlInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urlInfoMap;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams requestParams = new RequestParams(false);
        requestParams.addParam("bookId", StringUtils2.toSafeString(mBookId));
        requestParams.addParam("timestamp", StringUtils2.toSafeString(String.valueOf(CommonUtils.currentTimeSeconds())));
        requestParams.addParam("type", StringUtils2.toSafeString(mType));
        requestParams.addParam("batchDown", String.valueOf(batchDownFlag));
        requestParams.addParam("batchChapterIds", buildBatchChapterIds());
        requestParams.addParam("user_id", AccountUtil.getCurrentUserId());
        requestParams.addParam("platform", "115");
        requestParams.addParam("reqEncryptType", "-1");
        requestParams.addParam("reqEncryptParam", "");
        requestParams.addParam("resEncryptType", "-1");
        requestParams.addParams(CommonParams.getCommonParams());
        //设置签名
        requestParams.addParam("sign", "sign");
        NetworkParamKeys.getRequestTag(requestParams);
        return requestParams;
    }

    /**
     * Builds the batchChapterIds value, e.g. two batches give
     * {"k1":{"startCid":..,"endCid":..},"k2":{..}}, each key built by
     * DownloadBatchUtils.buildChapterKey from the book id and the batch.
     */
    private String buildBatchChapterIds() {
        JsonObject batchChapterIds = new JsonObject();
        try {
            // A null or empty batch list sends "{}" and leaves batchKeys empty, so parsing then
            // returns an empty map.
            if (chapterBatches == null || chapterBatches.isEmpty()) {
                return batchChapterIds.toString();
            }
            for (ChapterBatchInfo chapterBatch : chapterBatches) {
                // Null entries are skipped and get no key.
                if (chapterBatch == null) {
                    continue;
                }
                String s = DownloadBatchUtils.buildChapterKey(mBookId, chapterBatch);
                batchKeys.add(s);
                chapterIdMap.put(s, chapterBatch.getChapterIds());
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("startCid", chapterBatch.getFirstChapterId());
                jsonObject.addProperty("endCid", chapterBatch.getLastChapterId());
                batchChapterIds.add(s, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batchChapterIds.toString();
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate", UrlConstants.getChapterDownUrlPath());
    }

}
