/*
 * Requests one book's details as a network task and turns the JSON reply into a BookDescInfo. The
 * task base class gets the server addresses from getUrls and the query from buildParams. It passes
 * the raw body to parseData, which hands it to parseBookInfo, and isResponseEncode returns false
 * for the base class to consult. The book id given to the constructor is the only per-request
 * state, and it is sent as a query parameter.
 */
package com.norveza.y4;

import android.text.TextUtils;

import com.bravadex.android.utils.StringUtils2;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches details for one book id from the aggregate server URLs and parses them into
 * BookDescInfo.
 */
public class BookInfoRequest extends NetRequestTask {
    /**
     * Starts empty, and the constructor always overwrites it, so a null argument reaches
     * buildParams as null.
     */
    private String bookId = "";

    /**
     * Called by the base class with the raw body; parseBookInfo does the work, and its result or
     * null is returned as is.
     */
    @Override
    protected Object parseData(String result, Result mResult) {
        return parseBookInfo(result, mResult);
    }

    public BookInfoRequest(String bookId){
        this.bookId = bookId;
    }

    @Override
    protected String[] getUrls() {
        // The server list comes from app config under the "aggregate" key, paired with the
        // book-info path; every returned URL goes to the base class.
        return AppConfigManager.getServerUrls("aggregate",
                UrlConstants.getBookInfoPath());
    }

    @Override
    protected RequestParams buildParams() {
        // Seconds from CommonUtils, taken each time params are built, so a rebuilt request carries
        // a fresh timestamp.
        String timestamp = String.valueOf(CommonUtils.currentTimeSeconds());
        RequestParams requestParams = new RequestParams(false);
        // Each value added below goes through StringUtils2.encode first, which matches the
        // already-encoded flag set here.
        requestParams.setAlreadyEncoded(true);
        requestParams.addParam("timestamp", StringUtils2.encode(timestamp));
        requestParams.addParam("bookId", StringUtils2.encode(this.bookId));
        // The same fixed value "1" is sent with every request.
        requestParams.addParam("linkMiguServer", StringUtils2.encode("1"));

        // Shared app-wide parameters are added after the request-specific ones.
        requestParams.addParams(CommonParams.getCommonParams());
        // The return value of this call is not kept; only what it does to requestParams carries
        // into the request.
        NetworkParamKeys.getRequestTag(requestParams);
        return requestParams;
    }

    /**
     * Returns null for an empty body, a state other than "200", or a JSON error. A "200" response
     * without a data object still returns an empty BookDescInfo.
     */
    protected BookDescInfo parseBookInfo(String result, Result<BookDescInfo> mResult) {
        // The whole raw body is logged before any checks, empty bodies included.
        AppLog.debug("RequestBookInfoTask", "result=" + result);

        if (TextUtils.isEmpty(result)) {
            return null;
        }

        try {
            // Malformed JSON throws a JSONException, which the catch below turns into a null
            // return.
            JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.optString("state");
            jsonObject.optString("message");
            // The state is compared as text, so a numeric 200 in the JSON also matches, because
            // optString returns "200" for it.
            if (TextUtils.equals(state, "200")) {
                BookDescInfo bookInfo = new BookDescInfo();
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    // Most fields use opt getters, which give "", 0 or false for missing keys
                    // instead of throwing, so partial data still parses.
                    bookInfo.setBookId(data.optString("bookId"));
                    bookInfo.setBookName(data.optString("bookName"));
                    bookInfo.setImgUrl(data.optString("imgUrl"));
                    bookInfo.setAuthorId(data.optString("authorId"));
                    bookInfo.setAuthorName(data.optString("authorName"));
                    bookInfo.setHide(data.optBoolean("hide"));
                    // Only shelfStatus uses getInt, which throws when the key is missing or not a
                    // number; the catch then makes the whole reply null.
                    bookInfo.setShelfStatus(data.getInt("shelfStatus"));
                    bookInfo.setCoverIsOpen(data.optBoolean("coverIsOpen"));
                    bookInfo.setReadIsOpen(data.optBoolean("readIsOpen"));
                    bookInfo.setWordCount(data.optString("wordCount"));
                    bookInfo.setState(data.optInt("state"));
                    bookInfo.setClassId(data.optInt("classId"));
                    bookInfo.setClassName(data.optString("className"));
                    bookInfo.setChapterNum(data.optLong("chapterNum"));
                    bookInfo.setLastInsTime(data.optLong("lastInsTime"));
                    bookInfo.setPayMode(data.optString("payMode"));
                    bookInfo.setPrice(data.optString("price"));
                    bookInfo.setIsBuy(data.optBoolean("isBuy"));
                    // The first chapter id is set only when the nested object exists; otherwise
                    // BookDescInfo keeps its own default.
                    JSONObject firstChapter = data.optJSONObject("firstChapter");
                    if(firstChapter != null){
                        bookInfo.setFirstChapterId(firstChapter.optString("chapterId"));
                    }

                    bookInfo.setDesc(data.optString("desc"));
                    bookInfo.setDisType(data.optInt("disType"));
                    bookInfo.setIsReward(data.optBoolean("isReward"));
                    bookInfo.setCollectStatus(data.optInt("collectStatus"));
                    bookInfo.setAuthorIcon(data.optString("authorIcon"));
                    bookInfo.setIsMonthlyBook(data.optBoolean("isMonthlyBook"));
                    bookInfo.setExtraDiscount(data.optString("extraDiscount"));
                    bookInfo.setUserMonthlyType(data.optInt("userMonthlyType"));
                    bookInfo.setServerTime(data.optLong("serverTime"));
                    bookInfo.setTopClass(data.optString("topClass"));
                    bookInfo.setShareCoverUrl(data.optString("shareCoverUrl"));
                    bookInfo.setFormats(data.optString("formats"));
                    bookInfo.setWeekClick(data.optLong("weekClick"));

                    bookInfo.setRecIntro(data.optString("recIntro"));
                    bookInfo.setSimilar(data.optString("similar"));
                    bookInfo.setIntro(data.optString("intro"));

                    bookInfo.setSuperVipEndTime(data.optLong("superVipEndTime"));
                    bookInfo.setIsSupportVipCoupon(data.optInt("isSupportVipCoupon"));
                    bookInfo.setOriIsReward(data.optBoolean("oriIsReward"));
                    bookInfo.setFinalPrice(data.optString("finalPrice"));
                    bookInfo.setRelationBookId(data.optString("relationBookId"));
                    bookInfo.setRelationTopclass(data.optString("relationTopclass"));
                    bookInfo.setRelationAudiobookId(data.optString("relationAudiobookId"));
                    // The nested object's bookId fills the related id. The has-book flag is true
                    // only for a non-empty id, so "" gives false. Without the object, both setters
                    // are skipped.
                    JSONObject miguInfo = data.optJSONObject("miguInfo");
                    if (miguInfo != null) {
                        String miguBookId = miguInfo.optString("bookId");
                        bookInfo.setMiguBookId(miguBookId);
                        bookInfo.setHasMiguBook(!TextUtils.isEmpty(miguBookId));
                    }
                }
                return bookInfo;
            }
        } catch (JSONException e) {
            // The error is printed, not rethrown, and control falls through to the null return.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected boolean isResponseEncode() {
        // Returns false for this request.
        return false;
    }

}
