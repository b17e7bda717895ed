/*
 * Turns a catalog response stream into a CatalogData. parse reads the whole stream as UTF-8 JSON,
 * and parseCatalog checks the state code and copies the book-level fields. parseCatalog then
 * flattens the volumes into one list, using parseChapter for each chapter object. The book's pay
 * mode, free-limit flag and four URL prefixes are read once per book and passed to every
 * parseChapter call, which joins them with per-chapter suffixes. The constructor's bookId,
 * sourceId and userId are stamped on every bean in place of values from the response. Any
 * exception turns into a null result.
 */
package com.norveza.model.catalog.parse;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.model.bean.CatalogData;
import com.norveza.model.bean.ChapterLoadParams;
import com.norveza.support.global.AppLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录信息解析器
 */

public class JsonCatalogParser implements StreamParser {

    /**
     * 日志TAG
     */
    private String TAG = CommonUtils.addSqPrefix("NorvezaCatlogParser");

    /**
     * The response's state must equal this. A missing or non-numeric state reads as 0 and is
     * rejected.
     */
    private int successCode = 200;

    private String mBookId;

    private String sourceId;

    /**
     * The book-level payMode codes in the response, compared ignoring case. "0" maps to
     * CatalogData pay mode 0, "1" to 1, and both "3" and anything unrecognised map to 2.
     */
    private final String payModeFree = "0";
    private final String payModeCharge = "1";
    private final String payModeMixed = "3";

    /**
     * Replaced by the catalog just built at the end of each successful parseCatalog call.
     */
    private CatalogData catalogData;
    private String mUserId;

    /**
     * These ids come from the caller, not from the response, and go onto the catalog and every
     * chapter bean.
     */
    public JsonCatalogParser(final String bookId, String sourceId, String userId) {
        this.mBookId = bookId;
        this.sourceId = sourceId;
        this.mUserId = userId;
    }

    @Override
    public Object parse(final InputStream in) {
        try {
            String serverCatalog = new String(FileUtils2.toByteArray(in), "UTF-8");
            AppLog.i(TAG, "server catalog=" + serverCatalog);
            // An empty body gives null here rather than reaching the JSONObject constructor.
            if (TextUtils.isEmpty(serverCatalog)) {
                return null;
            }
            JSONObject jo = new JSONObject(serverCatalog);
            return parseCatalog(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private CatalogData parseCatalog(JSONObject jsonObject) throws JSONException {
        // optInt yields 0 when state is absent, so such responses return null.
        int stateCode = jsonObject.optInt("state");
        if (stateCode != successCode) {
            return null;
        }
        // getJSONObject throws when data is missing. The exception reaches parse, which returns
        // null.
        JSONObject dataObj = jsonObject.getJSONObject("data");
        CatalogData catalog = new CatalogData();
        catalog.setBookId(mBookId);
        catalog.setSourceId(sourceId);
        catalog.setBookName(dataObj.optString("bookName"));
        catalog.setAuthorName(dataObj.optString("authorName"));
        catalog.setImgUrl(dataObj.optString("imgUrl"));
        catalog.setState(dataObj.optString("state"));
        catalog.setTitlePageIntro(dataObj.optString("intro"));
        // A missing or non-boolean hide counts as false and becomes "N".
        if (dataObj.optBoolean("hide") == true) {
            catalog.setHide("Y");
        } else {
            catalog.setHide("N");
        }
        // 封面页是否开启
        Boolean bool = Boolean.valueOf(dataObj.optBoolean("coverIsOpen"));
        // A missing coverIsOpen counts as false and becomes 2 (closed), so the -1 default never
        // survives a successful parse.
        if (bool) {
            catalog.setCoverIsOpen(1);
        } else {
            catalog.setCoverIsOpen(2);
        }

        // 阅读页是否开启
        if (dataObj.optBoolean("readIsOpen")) {
            catalog.setReadIsOpen(1);
        } else {
            catalog.setReadIsOpen(2);
        }

        // Example: a wordCount of 123456 gives 12.3456, formatted as "12.35万". The default locale
        // sets the decimal mark, so some locales print "12,35万".
        double temp = dataObj.optInt("wordCount") / 10000.0;
        catalog.setWordCount(String.format(Locale.getDefault(), "%.2f", temp) + "万");
        catalog.setUpdateType(String.valueOf(dataObj.optInt("updateType")));
        long anyUpTime = dataObj.optLong("anyUpTime");
        long lastInserTime = dataObj.optLong("lastInsTime");
        // anyUpTime feeds both chapterUpdateTime as a long and catalogUpdateTime as its decimal
        // string.
        catalog.setChapterUpdateTime(anyUpTime);
        catalog.setLastInsTime(lastInserTime);
        catalog.setCatalogUpdateTime(String.valueOf(anyUpTime));
        catalog.setLastBuyTime(dataObj.optLong("lastBuyTime"));
        catalog.setFullBuy(dataObj.optBoolean("isBuy"));
        // Converts the booleans to 1 or 0; a missing key gives 0.
        int isSupportRecommendTicket = dataObj.optBoolean("isSupportRecommendTicket") ? 1 : 0;
        int isSupportMonthTicket = dataObj.optBoolean("isSupportMonthTicket") ? 1 : 0;
        catalog.setRecommendTicketState(isSupportRecommendTicket);
        catalog.setMonthTicketState(isSupportMonthTicket);

        // Read as a string so that either a JSON number or a numeric string is accepted. For
        // example, "5" becomes 5, while "abc" prints a stack trace and leaves 0.
        String readFeatureOpt = dataObj.optString("readFeatureOpt");
        int feature = 0;
        if (!TextUtils.isEmpty(readFeatureOpt)) {
            try {
                feature = Integer.valueOf(readFeatureOpt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        catalog.setReadFeatureOpt(feature);

        // An unrecognised or missing payMode, such as "", is stored as 2 and also rewritten to
        // "3". That way parseChapter applies the mixed rules instead of leaving chapter pay modes
        // unset.
        String payMode = dataObj.optString("payMode");
        if (payModeMixed.equalsIgnoreCase(payMode)) {
            catalog.setPayMode(2);
        } else if (payModeFree.equalsIgnoreCase(payMode)) {
            catalog.setPayMode(0);
        } else if (payModeCharge.equalsIgnoreCase(payMode)) {
            catalog.setPayMode(1);
        } else {
            catalog.setPayMode(2);
            payMode = payModeMixed;
        }

        // A missing prefix reads as "", so the URLs built later hold only their suffix.
        String freeUrlPrefix = dataObj.optString("freeContUrlPrefix");
        String chargeUrlPrefix = dataObj.optString("chargeContUrlPrefix");
        String shortUrlPrefix = dataObj.optString("shortContUrlPrefix");
        String authorWordsUrlPrefix = dataObj.optString("authorWordsUrlPrefix");
        boolean isFreeLimit = dataObj.optBoolean("isFreeLimit");

        List<ChapterCatalogBean> totalList = new ArrayList<>();
        // chapterList is required; if it is absent, getJSONArray throws and the whole parse
        // returns null.
        JSONArray chapters = dataObj.getJSONArray("chapterList");
        // Starts at 0, so absent or negative chapterOrdid values never raise it.
        int maxOid = 0;
        // 外层卷标题
        for (int iter = 0; iter < chapters.length(); iter++) {
            JSONObject chapter = chapters.getJSONObject(iter);
            ChapterCatalogBean volInfo = new ChapterCatalogBean();
            String volumeName = chapter.optString("volumeName");
            // volumeId is required and serves as both the chapter id and the volume id of the
            // header bean.
            String volumeId = chapter.getString("volumeId");
            volInfo.setBookId(mBookId);
            volInfo.setSourceId(sourceId);
            volInfo.setUserId(mUserId);
            volInfo.setChapterId(volumeId);
            volInfo.setVolumeId(volumeId);
            volInfo.setChapterName(volumeName);
            // State 0 marks a volume header; parseChapter gives chapters state 1.
            volInfo.setChapterState(0);
            totalList.add(volInfo);
            // 章节
            JSONArray volumeList = chapter.getJSONArray("volumeList");
            // 处理每一章
            for (int jiter = 0; jiter < volumeList.length(); jiter++) {
                JSONObject ovol = volumeList.getJSONObject(jiter);
                // 创建实体
                ChapterCatalogBean chapterInfo = parseChapter(ovol, payMode, isFreeLimit, shortUrlPrefix,
                        freeUrlPrefix, chargeUrlPrefix, authorWordsUrlPrefix);
                // parseChapter does not set a volume id, so it is added here. The readHistory
                // chapter bean below never receives one.
                chapterInfo.setVolumeId(volumeId);
                // 取Oidmax
                int oid = chapterInfo.getOId();
                // A running maximum across all volumes, not reset per volume.
                if (oid > maxOid) {
                    maxOid = oid;
                }
                totalList.add(chapterInfo);
            }
            // 最大Oid
            catalog.setOidMax(maxOid);
            // 总的章节
            catalog.setChapterList(totalList);
        }

        // 上次阅读加载参数 readHistory.chapterInfo
        JSONObject readHistory = dataObj.optJSONObject("readHistory");
        // readHistory is optional; without it, the catalog's readHistory stays null.
        if (readHistory != null) {
            ChapterLoadParams chapterLoadParams = new ChapterLoadParams();
            chapterLoadParams.setBookId(readHistory.optString("bid"));
            chapterLoadParams.setChapterId(readHistory.optString("cid"));
            // The response's offsetType value is stored through setChapterIndex.
            chapterLoadParams.setChapterIndex(readHistory.optInt("offsetType"));
            chapterLoadParams.setOffset(readHistory.optInt("offset"));
            chapterLoadParams.setTimestamp(readHistory.optLong("lastUpdate"));
            catalog.setReadHistory(chapterLoadParams);
            JSONObject chapterInfo = readHistory.optJSONObject("chapterInfo");
            // Parsed with the same book-level pay mode and prefixes, so its pay mode and URLs
            // follow the same rules as the list entries.
            if (chapterInfo != null) {
                ChapterCatalogBean chapterCatalogBean = parseChapter(chapterInfo, payMode, isFreeLimit, shortUrlPrefix,
                        freeUrlPrefix, chargeUrlPrefix, authorWordsUrlPrefix);
                chapterLoadParams.setPageInfo(chapterCatalogBean);
            }
        }
        catalogData = catalog;
        return catalog;

    }

    /**
     * Builds one chapter bean from a chapter object. It reads only optional keys, so a missing key
     * gives a default instead of an exception. payMode is always "0", "1" or "3" here, because
     * parseCatalog rewrites anything else to "3".
     */
    private ChapterCatalogBean parseChapter(JSONObject jsonObject, String payMode, boolean isFreeLimit,
                                            String shortUrlPrefix, String freeUrlPrefix,
                                            String chargeUrlPrefix, String authorWordsUrlPrefix) {

        ChapterCatalogBean chapterInfo = new ChapterCatalogBean();
        chapterInfo.setBookId(mBookId);
        chapterInfo.setSourceId(sourceId);
        chapterInfo.setUserId(mUserId);
        chapterInfo.setChapterId(jsonObject.optString("chapterId"));
        chapterInfo.setChapterName(jsonObject.optString("chapterName"));
        // State 1 marks a real chapter, as opposed to a volume header with 0.
        chapterInfo.setChapterState(1);
        // 是否购买
        boolean isBuy = jsonObject.optBoolean("isBuy");
        // 是否免费可读
        boolean isFreeRead = jsonObject.optBoolean("isFreeRead");
        // 上下架状态
        int shelf = jsonObject.optInt("shelf");
        // 本章购买方式
        int payType = jsonObject.optInt("payType");

        // 1 when the chapter is free to read and -1 otherwise.
        chapterInfo.setTrialChapter(isFreeRead ? 1 : -1);
        chapterInfo.setShelf(shelf);
        // 1 when already bought and 0 otherwise; a missing isBuy counts as not bought.
        if (isBuy) {
            chapterInfo.setPayState(1);
        } else {
            chapterInfo.setPayState(0);
        }
        chapterInfo.setPayType(payType);

        // 根据书籍付费模式设置本章付费方式
        if (payModeFree.equalsIgnoreCase(payMode)) {
            // For a free book the chapter mode is 0. A charged book gives 3 when free-limit or
            // isFreeRead holds, else 1. A mixed book gives 0 in those cases, else 2. For example,
            // a mixed book with both flags false gives 2.
            chapterInfo.setPayMode(0);
        } else if (payModeCharge.equalsIgnoreCase(payMode)) {
            // 按章
            if (isFreeLimit) {
                // 限时免费
                chapterInfo.setPayMode(3);
            } else if (isFreeRead) {
                // 本章免费可读
                chapterInfo.setPayMode(3);
            } else {
                // 本章收费不可读
                chapterInfo.setPayMode(1);
            }
        } else if (payModeMixed.equalsIgnoreCase(payMode)) {
            // 混合模式
            if (isFreeLimit) {
                // 限时免费
                chapterInfo.setPayMode(0);
            } else if (isFreeRead) {
                // 本章免费可读
                chapterInfo.setPayMode(0);
            } else {
                // 本章收费不可读
                chapterInfo.setPayMode(2);
            }
        }

        // 短章头部信息
        String bookHeader = shortUrlPrefix + jsonObject.optString("shortContUrlSuffix");
        // 作家的话链接
        String authorWordsUrlSuffix = jsonObject.optString("authorWordsUrlSuffix");
        // 作家的话
        if (!TextUtils.isEmpty(authorWordsUrlPrefix) && !TextUtils.isEmpty(authorWordsUrlSuffix)) {
            // Set only when both prefix and suffix are non-empty. The short-content header URL, by
            // contrast, is always set, even to "" when both of its parts are empty.
            String authorWordsUrl = authorWordsUrlPrefix + authorWordsUrlSuffix;
            chapterInfo.setAuthorWordsUrl(authorWordsUrl);
        }
        // 设置头部
        chapterInfo.setReadHeadUrl(bookHeader);
        // 本章价格
        chapterInfo.setChapterPrice(jsonObject.optString("chapterPrice"));
        // 本章原价
        chapterInfo.setOriginalPrice(jsonObject.optString("oriPrice", "0"));
        // 字数
        chapterInfo.setChapterWordCount(jsonObject.optLong("wordCount"));
        // 本章内容URL
        String contentUrl = jsonObject.optString("contUrlSuffix");
        // The prefix depends only on isFreeRead. A bought chapter or a free-limit chapter with
        // isFreeRead false still gets the charge prefix.
        if (isFreeRead) {
            // 可读章节
            chapterInfo.setChapterContentUrl(freeUrlPrefix + contentUrl);
        } else {
            chapterInfo.setChapterContentUrl(chargeUrlPrefix + contentUrl);
        }
        // 设置Oid
        chapterInfo.setOId(jsonObject.optInt("chapterOrdid"));
        // chapterOrdid was read just before this return; a missing key gives order 0.
        return chapterInfo;
    }

}
