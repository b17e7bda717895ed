/*
 * Central catalogue of the URLs and request paths the app uses. Web page addresses come from
 * AppConfigManager.getWebUrl by key, some with path segments or fragments added. API endpoints are
 * returned as fixed relative paths, and a few absolute addresses are hard-coded. Nothing is cached
 * in this class, so each call reflects whatever the config manager returns at that moment.
 */
package com.norveza.common;

import android.os.SystemClock;

import com.bravadex.android.utils.HttpUtils;
import com.norveza.support.appconfig.AppConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

public class UrlConstants {

    /**
     * Name of the platform default charset, read once when the class loads and used for every
     * URLEncoder call below.
     */
    public static final String defaultCharset = Charset.defaultCharset().name();

    /**
     * Like the other single-key getters, this returns the configured web URL for one key
     * unchanged.
     */
    public static String getServiceProtocol() {
        return AppConfigManager.getWebUrl("serviceProtocol");
    }

    public static String getPrivacyProtocol() {
        return AppConfigManager.getWebUrl("privacyProtocol");
    }

    public static String getMemberProtocol() {
        return AppConfigManager.getWebUrl("memberProtocol");
    }

    public static String getSearchUrl(String keyword) {

        // URLEncoder turns spaces into '+' and escapes reserved characters, so a keyword such as
        // "a b" becomes "a+b". If the charset is unsupported, the raw keyword is used.
        try {
            keyword = URLEncoder.encode(keyword, defaultCharset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = AppConfigManager.getWebUrl("smSearch") + "keyword/" + keyword + "/";

        String keywordTime = "keyword_time";
        // Milliseconds since boot, including deep sleep, so repeated searches for the same keyword
        // normally get different URLs.
        String timePer = "" + SystemClock.elapsedRealtime();
        url = HttpUtils.appendQueryParam(url, keywordTime, timePer);
        return url;
    }

    public static String getFeedBackUrl() {
        return AppConfigManager.getWebUrl("feedbackUrl");
    }

    public static String getFontSongUrl() {
        return AppConfigManager.getWebUrl("fontSongUrl");
    }

    public static String getFeedbackIndexUrl() {
        return AppConfigManager.getWebUrl("feedbackIndex");
    }

    public static String getToffeeRuleUrl() {
        return AppConfigManager.getWebUrl("toffeeRule");
    }

    public static String getMemberVipUrl() {
        return AppConfigManager.getWebUrl("memberVip");
    }

    public static String getOfflinePageUrl(String bookName, String authorName) {
        // Both names are encoded before they become path segments. An exception leaves any name
        // not yet encoded in its raw form.
        try {
            bookName = URLEncoder.encode(bookName, defaultCharset);
            authorName = URLEncoder.encode(authorName, defaultCharset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return AppConfigManager.getWebUrl("offlinePage") + "bkName/" + bookName + "/authName/" + authorName;
    }

    public static String getAutoRenewProtocol() {
        return AppConfigManager.getWebUrl("autoRenewProtocol");
    }

    public static String getBookSimilarUrl(String authorName, String bookName) {
        // Unlike the search and offline-page builders, this inserts the names after the fragment
        // marker without encoding.
        return AppConfigManager.getWebUrl("bookSimilar") + "#!/author/" + authorName + "/title/" + bookName;
    }

    public static String getUserConfigUrl(String md5Key, String type) {
        // Relative path whose query begins with type exactly as given, so the caller supplies a
        // complete key=value fragment. The version parameters from CommonParams end the query.
        return "/app/bc_app_user_config.php?" + type + "&md5_key=" + md5Key + "&" + CommonParams.getVersion();
    }

    public static String getRewardFansRankUrl(String bid) {

        // bid is placed in the fragment route without encoding.
        return AppConfigManager.getWebUrl("rewardFansRank") + "#!/bid/" + bid;
    }

    public static String getFreeReadActUrl() {
        return AppConfigManager.getWebUrl("freeReadAct");
    }

    /**
     * Each entry becomes "&key=value", unencoded and in the map's iteration order, and is appended
     * straight after the configured URL. A null or empty map returns the configured URL alone. For
     * {"a":"1"} the result is the base URL followed by "&a=1".
     */
    public static String buildUrlWithParams(String keyUrl, Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                builder.append("&");
                builder.append(k);
                builder.append("=");
                builder.append(v);
            }
        }
        return AppConfigManager.getWebUrl(keyUrl) + builder.toString();
    }

    public static String getLogPushPath() {

        // This and the other get...Path methods return fixed paths with no scheme or host.
        return "/api/jcollection/collection/andapi/log/push";
    }

    public static String getReadTimeUploadPath() {
        return "/jsan/readtime/api/reading/upload";
    }

    public static String getTabPath() {
        return "/api/andapi/api/tab/android";
    }

    public static String getTurnChapterPath() {
        return "/api/route/readPage/turnChapter";
    }

    public static String getSqliteLotteryPath() {
        return "/jsan/ad/v1/api/prize/sqLite/lottery";
    }

    public static String getPendantLotteryPath() {
        return "/api/activity/v1/activity/pendant/lottery";
    }

    public static String getPendantInfoPath() {
        return "/jsan/sqliteAct/readMilePost/getPendantInfo";
    }

    public static String getReadmarkSyncPath() {
        return "/api/jbookmark/v1/readmark/sync";
    }

    public static String getChapterBatchPath() {
        return "/jsan/spend/api/chapterbatch/index";
    }

    public static String getChapterDownUrlPath() {
        return "/jsan/content/andapi/chapter/downurl";
    }

    public static String getEpubDownUrlPath() {
        return "/jsan/sqliteapi/bff/api/v1/epub/downurl";
    }

    public static String getSystemNotifyPath() {
        return "/api/jmessage/message/v1/api/notify/system";
    }

    public static String getActionNotifyPath() {
        return "/api/jmessage/message/v1/api/notify/action";
    }

    public static String getCommentZanPath() {
        // These comment paths already hold a do= query, so any further parameter must be added
        // with '&' rather than '?'.
        return "/api/jcomment/novel2/i.php?do=sp_zan";
    }

    public static String getCommentShenPath() {
        return "/api/jcomment/novel2/i.php?do=sp_shen";
    }

    public static String getCommentJingPath() {
        return "/api/jcomment/novel2/i.php?do=sp_jing";
    }

    public static String getCommentTopPath() {
        return "/api/jcomment/novel2/i.php?do=sp_top";
    }

    public static String getBookCheckupPath() {
        return "/api/bcspub/andapi/book/checkup";
    }

    public static String getBuyRecordPath() {
        // Returns the same path as getBuyRecordListPath.
        return "/api/jspend/andapi/buyrecord/index";
    }

    public static String getBuyRecordListPath() {
        return "/api/jspend/andapi/buyrecord/index";
    }

    public static String getSpendBookInfoPath() {
        return "/api/jspend/andapi/book/info";
    }

    public static String getBookInfoPath() {
        return "/api/bcspub/andapi/book/info";
    }

    public static String getCategoryPageUrl() {
        // One of the few absolute addresses here. It does not go through AppConfigManager, so
        // config changes do not affect it.
        return "https://static.example/reader_web/render-pages/0.1.33/web/category/index.html";
    }

    public static String getPublicLicenseUrl() {
        // Points into the assets folder packaged with the app, which a WebView can load.
        return "file:///android_asset/publicLicense.html";
    }

    public static String getFontConfigPath() {
        return "/api/jappconf/api/tool/font";
    }

    public static String getSecretPath() {
        return "/api/jaccount/appapi/ppuser/ppuser_app_get_secret.php";
    }

    public static String getTicketListPath() {
        return "/api/jspend/api/ticket/ticketlist/v2";
    }

    public static String getReplyPath() {
        return "/api/jcomment/novel/i.php?do=sp_reply";
    }

    public static String getRpReplyPath() {
        return "/api/jcomment/novel/i.php?do=rp_reply";
    }

    public static String getChapterDownUrlPublicPath() {
        return "/api/bcspub/andapi/chapter/downurl";
    }

    public static String getFeedbackQueryUrl() {
        // Absolute address with its route in the fragment. Like the category page, it is not read
        // from config.
        return "http://t.reader.example/route.php#!/ct/feedback/query/";
    }

    public static String getReaderBookInfoPath() {

        return "/jsan/sqliteapi/bff/api/v1/reader/bookinfo";
    }

    public static String getReaderUserInfoPath() {

        return "/jsan/sqliteapi/mix/reader/userinfo";
    }

    public static String getReaderChapterListPath() {

        return "/jsan/sqliteapi/bff/api/v1/reader/chapterlist";
    }

    public static String getReaderChapterInfoPath() {

        return "/jsan/sqliteapi/bff/api/v1/reader/chapterinfo";
    }

    public static String getReaderTitlePagePath() {

        return "/jsan/sqliteapi/bff/api/v1/reader/titlepage";
    }

    public static String getReaderResourcePath() {

        return "/jsan/render/load/resource/reader";
    }
}
