/*
 * Fetches the discount options for buying a batch of chapters of one book for one user, as a POST
 * to the aggregate server list, and turns the JSON reply into a WrapChapterBatchBarginInfo.
 * requestBargainInfo builds the form, posts it through HttpRequestSender, and either
 * parseBargainInfo (on success) or a locally built error object (on failure) lands in a shared
 * Result that the method then returns. An optional last-buy time set through setLastBuyTime
 * beforehand changes which form field is sent. The per-call ids, timestamp and URL list are kept
 * in fields, so one instance carries state from call to call.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.bean.BalanceUserInfo;
import com.norveza.bean.ChapterBatchBeanInfo;
import com.norveza.bean.WrapChapterBatchBarginInfo;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.recharge_buy.R;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchBargainLoader {
    private HttpRequestSender mRequestClient;
    private String mUid;
    private String mBid;
    private String mCid;
    private String[] mApiUrls;
    /**
     * Set fresh on each requestBargainInfo call to the current epoch milliseconds as text and sent
     * as the timestamp field.
     */
    private String mRequestTimestamp;
    /**
     * Kept across calls until replaced through setLastBuyTime; while empty, every request sends
     * filter=1 instead of lastBuyTime.
     */
    private String mLastBuyTime;

    /**
     * Returns the value the StringCallback placed in result by the time post returns. On error the
     * state is 10001 if the device reports a network connection and 10103 if not, each with a
     * localized message. On success the state is forced to 200. A null uid, bookId or cid makes
     * URLEncoder.encode throw NullPointerException before the emptiness check is reached.
     */
    public WrapChapterBatchBarginInfo requestBargainInfo(final Context context, String uid,
                                                         String bookId, String cid) {
        final Result<WrapChapterBatchBarginInfo> result = new Result<>();
        // Taken before encoding so the same value goes into the form and stays in
        // mRequestTimestamp.
        mRequestTimestamp = String.valueOf(System.currentTimeMillis());
        try {
            mUid = URLEncoder.encode(uid,"UTF-8");
            mBid = URLEncoder.encode(bookId,"UTF-8");
            mCid = URLEncoder.encode(cid,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            mUid = uid;
            mBid = bookId;
            mCid = cid;
        }

        mApiUrls = AppConfigManager.getServerUrls("aggregate", getApiPath());
        // Checks the encoded copies, so an empty uid, bookId or cid ends the call with
        // IllegalArgumentException before any request is built.
        if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mBid) || TextUtils.isEmpty(mCid)) {
            throw new IllegalArgumentException("bookId is null or uid,cid is illegal");
        }

        HashMap<String, String> paramsMap = new HashMap<>(16);
        // The form carries the raw uid, bookId and cid; the URL-encoded fields are used only for
        // the emptiness check above.
        paramsMap.put("user_id", uid);
        paramsMap.put("bookId", bookId);
        paramsMap.put("chapterId", cid);
        paramsMap.put("batchType", "4");
        paramsMap.put("timestamp", mRequestTimestamp);
        // For example, after setLastBuyTime("1700") the form holds lastBuyTime=1700 and no filter;
        // with null or "" it holds filter=1.
        if(TextUtils.isEmpty(mLastBuyTime)){
            paramsMap.put("filter","1");
        }else{
            paramsMap.put("lastBuyTime",mLastBuyTime);
        }
        RequestParams requestParams = new RequestParams(true);
        requestParams.addParams(paramsMap);

        NetworkParamKeys.getRequestTag(requestParams);
        // The sender is created on the first call and reused by later calls on this instance.
        if (mRequestClient == null) {
            mRequestClient = HttpRequestSender.create();
        }

        mRequestClient.post(mApiUrls, requestParams, new StringCallback() {
            @Override
            public void onError(Throwable e) {
                WrapChapterBatchBarginInfo netErrorInfo = new WrapChapterBatchBarginInfo();
                if (NetworkUtils.isNetworkConnected()) {
                    String errorMsg = context.getResources().getString(R.string.try_later);
                    netErrorInfo.setMessage(errorMsg);
                    netErrorInfo.setState(10001);
                } else {
                    String errorMsg = context.getResources().getString(R.string.network_error_text);
                    netErrorInfo.setMessage(errorMsg);
                    netErrorInfo.setState(10103);
                }
                result.setResult(netErrorInfo);
            }

            @Override
            public void onSucceed(int responseCode, String response) {
                AppLog.d("UseCouponBuyBatchChapterModel", "使用豆券获取批次result=" + response);
                WrapChapterBatchBarginInfo info = parseBargainInfo(response);
                // This overrides whatever state parseBargainInfo read from the body, so any reply
                // that reaches onSucceed reports 200 even when the body held another state.
                info.setState(200);
                result.setResult(info);
            }
        });

        return result.getResult();
    }

    /**
     * Returns an empty wrapper for a null or empty body. Missing keys fall back to the opt
     * defaults ("" for strings, 0 for numbers, false for booleans). A JSONException stops parsing
     * and returns the fields set up to that point, without data if it happens inside the data
     * block.
     */
    private WrapChapterBatchBarginInfo parseBargainInfo(String result) {
        WrapChapterBatchBarginInfo barginInfo = new WrapChapterBatchBarginInfo();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject bodyObject = new JSONObject(result);
                barginInfo.setState(bodyObject.optInt("state"));
                barginInfo.setMessage(bodyObject.optString("message"));
                JSONObject dataObject = bodyObject.optJSONObject("data");
                if (dataObject != null) {
                    WrapChapterBatchBarginInfo.ChapterBatchBarginInfo data = new WrapChapterBatchBarginInfo.ChapterBatchBarginInfo();
                    data.setBookId(dataObject.optString("bookId"));
                    data.setBookName(dataObject.optString("bookName"));
                    data.setBatchType(dataObject.optString("batchType"));
                    data.setIsBatch(dataObject.optBoolean("isBatch"));
                    data.setLastBuyTime(dataObject.optString("lastBuyTime"));

                    JSONArray buyDiffCidsArray = dataObject.optJSONArray("buyDiffCids");
                    // buyDiffCids, batchInfo.info and beanInfo are set only for a non-empty array,
                    // so with an empty or missing array those members stay as
                    // WrapChapterBatchBarginInfo initializes them.
                    if(buyDiffCidsArray != null && buyDiffCidsArray.length() > 0) {
                        List<String> buyDiffCids = new ArrayList<>();
                        for (int i = 0; i < buyDiffCidsArray.length(); i++) {
                            buyDiffCids.add(buyDiffCidsArray.optString(i).toString());
                        }
                        data.setBuyDiffCids(buyDiffCids);
                    }

                    BalanceUserInfo userInfo = new BalanceUserInfo();
                    JSONObject userJo = dataObject.optJSONObject("userInfo");
                    // userInfo is attached only when the reply holds a userInfo object; the empty
                    // BalanceUserInfo built above is otherwise dropped.
                    if(userJo != null){
                        userInfo.setBalance(userJo.optString("balance"));
                        userInfo.setTicketNum(userJo.optString("ticketNum"));
                        userInfo.setFullCouponNum(userJo.optInt("fullCouponNum"));
                        userInfo.setChapterCouponNum(userJo.optInt("chapterCouponNum"));
                        userInfo.setTotalTicketPrice(userJo.optString("totalTicketPrice"));
                        data.setUserInfo(userInfo);
                    }

                    WrapChapterBatchBarginInfo.BatchInfos barginInfos = new WrapChapterBatchBarginInfo.BatchInfos();
                    JSONObject batchInfoObject = dataObject.optJSONObject("batchInfo");
                    if (batchInfoObject != null) {
                        barginInfos.setChapterId(batchInfoObject.optInt("chapterId"));
                        barginInfos.setChapterName(batchInfoObject.optString("chapterName"));
                        barginInfos.setMinDiscount(batchInfoObject.optInt("minDiscount"));

                        List<WrapChapterBatchBarginInfo.ChapterBatch> barginInfoList = new ArrayList<>();
                        JSONArray barginInfoArray = batchInfoObject.optJSONArray("info");
                        if (barginInfoArray != null && barginInfoArray.length() > 0) {
                            for (int i = 0; i < barginInfoArray.length(); i++) {
                                WrapChapterBatchBarginInfo.ChapterBatch bargainInfo = new WrapChapterBatchBarginInfo.ChapterBatch();
                                JSONObject chapter = barginInfoArray.optJSONObject(i);
                                // Elements of info that are not JSON objects are skipped, so the
                                // list can be shorter than the array.
                                if (chapter != null) {
                                    bargainInfo.setLastChapterId(chapter.optString("lastChapterId"));
                                    bargainInfo.setLastChapterName(chapter.optString("lastChapterName"));
                                    bargainInfo.setType(chapter.optInt("type"));
                                    bargainInfo.setCdnUrl(chapter.optString("cdnUrl"));
                                    bargainInfo.setDiscount(chapter.optInt("discount"));
                                    String orgPrice = chapter.optString("orgPrice");
                                    String curPrice = chapter.optString("curPrice");

                                    // Prices come as strings and become floats, with "" giving 0;
                                    // a non-numeric string makes Float.valueOf throw
                                    // NumberFormatException, which the JSONException handler below
                                    // does not catch.
                                    bargainInfo.setOrgPrice(TextUtils.isEmpty(orgPrice) ? 0 : Float.valueOf(orgPrice));
                                    bargainInfo.setCurPrice(TextUtils.isEmpty(curPrice) ? 0 : Float.valueOf(curPrice));
                                    bargainInfo.setChapterCount(chapter.optInt("chapterCount"));
                                    JSONArray beanIds = chapter.optJSONArray("beanIds");
                                    if(beanIds != null && beanIds.length() > 0) {
                                        int[] beanIdArray = new int[beanIds.length()];
                                        for (int n = 0; n < beanIds.length(); n++) {
                                            beanIdArray[n] = beanIds.optInt(n);
                                        }
                                        bargainInfo.setBeanIds(beanIdArray);
                                    }
                                    bargainInfo.setIsTicketBatch(chapter.optInt("isTicketBatch"));
                                    bargainInfo.setIsRecom(chapter.optInt("isRecom"));
                                    bargainInfo.setDefaultVipCouponNum(chapter.optInt("defaultVipCouponNum"));
                                    barginInfoList.add(bargainInfo);
                                }
                            }
                            barginInfos.setInfo(barginInfoList);
                        }
                        data.setBatchInfo(barginInfos);
                    }

                    JSONArray bargainEyeBeanArray = dataObject.optJSONArray("beanInfo");
                    if (bargainEyeBeanArray != null && bargainEyeBeanArray.length() > 0) {
                        List<ChapterBatchBeanInfo> bargainEyeBeanList = new ArrayList<>();
                        for (int i = 0; i < bargainEyeBeanArray.length(); i++) {
                            // getJSONObject throws JSONException on an element that is not an
                            // object, ending the parse before setData, so data is absent from the
                            // returned wrapper.
                            JSONObject jsonObject = bargainEyeBeanArray.getJSONObject(i);
                            if (jsonObject != null) {
                                ChapterBatchBeanInfo eyeBeanInfo = new ChapterBatchBeanInfo();
                                eyeBeanInfo.setBeanId(jsonObject.optInt("beanId"));
                                eyeBeanInfo.setBeanPrice(jsonObject.optInt("beanPrice"));
                                eyeBeanInfo.setBeanExpiredTime(jsonObject.optString("beanExpiredTime"));
                                String beanMoney = jsonObject.optString("beanMoney");
                                if (!TextUtils.isEmpty(beanMoney)) {
                                    eyeBeanInfo.setBeanMoney(Float.valueOf(beanMoney));
                                }
                                bargainEyeBeanList.add(eyeBeanInfo);
                            }
                        }
                        data.setBeanInfo(bargainEyeBeanList);
                    }
                    barginInfo.setData(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return barginInfo;
    }

    /**
     * Joined by AppConfigManager.getServerUrls with the "aggregate" key to give the candidate URLs
     * that post is handed.
     */
    public String getApiPath() {
        return "/api/jspend/andapi/chapterbatchbuy/index";
    }

    /**
     * Must be called before requestBargainInfo to take effect for that request.
     */
    public void setLastBuyTime(String lastBuyTime) {
        this.mLastBuyTime = lastBuyTime;
    }
}
