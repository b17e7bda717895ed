/*
 * Serves requests from web pages shown in an in-app browser container. It handles clipboard
 * access, bookshelf bookmarks, app install checks and APK downloads, sharing, gateway-signed
 * network requests, analytics events and string encoding helpers. Instance methods use the hosting
 * Activity and the IWebContainerView given to the constructor. Results reach the page in one of
 * two ways: as a returned value (a JSON string, "1"/"0" style ints, or the inherited success and
 * error results), or as a named JavaScript callback invoked later on the view. UI work is posted
 * through the inherited runOnUIThread. release() clears both references, after which UI-bound
 * paths quietly do nothing. The static helpers need no instance.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.securitybody.ISecurityBodyComponent;
import com.bravadex.android.share.PlatformConfig.PLATFORM;
import com.bravadex.android.share.a.PlatformClickListener;
import com.bravadex.android.share.a.PlatformResultListener;
import com.bravadex.android.utils.ClipboardHelper;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.listener.ResetTopclassListener;
import com.norveza.cache.CacheHelper;
import com.norveza.common.NetworkGatewaySigner;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.M9Util;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.DbUserInfo;
import com.norveza.download.ApkFileManager;
import com.norveza.download.file.ApkDownloadManager;
import com.norveza.download.util.DownloadUtil;
import com.norveza.download.database.DownloadInfo;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.security.Md5Util;
import com.norveza.service.share.ShareHelper;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one activity and one browser view. Every deferred UI path re-reads the
 * two fields when it runs, so a release() that happens before the post runs turns that path into a
 * no-op.
 */
public class JsCommonBusiness extends BaseBusiness {
    /**
     * Suffix that downloadThirdPartApk requires, compared against the lower-cased download URL, so
     * ".APK" is also accepted.
     */
    public static final String APK = ".apk";
    /**
     * Platform keys a page can send in the "platform" field. share and convertSharePlatform switch
     * on the same literal strings.
     */
    private static final String SHARE_PLATFORM_CIRCLE = "circle";
    private static final String SHARE_PLATFORM_MORE = "more";
    private static final String SHARE_PLATFORM_QQ = "qq";
    private static final String SHARE_PLATFORM_QZON = "qzone";
    private static final String SHARE_PLATFORM_SINA = "sina";
    private static final String SHARE_PLATFORM_WX = "wx";
    /**
     * Log tag used by every log call here, including those inside the anonymous tasks and
     * listeners.
     */
    protected static final String TAG = CommonUtils.addSqPrefix("JsCommonBusiness");
    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Name of a page-side JavaScript function, stored by refreshBrowserCallback and fired by
     * callRefreshBrowserCallback. It stays null until a page registers one.
     */
    private String mRefreshBrowserCallback;
    /**
     * Cleared by release(). Share dialogs and the clipboard helper need it, and it is checked with
     * isFinishing() before callbacks are delivered.
     */
    private Activity mActivity;
    /**
     * Target of all page callbacks and of UI toggles such as long-click and UT data. It is cleared
     * by release().
     */
    private IWebContainerView mBrowserView;

    public JsCommonBusiness(Activity activity, IWebContainerView view) {
        this.mActivity = activity;
        this.mBrowserView = view;
    }

    public void directRecharge(String callback, String param) {

    }

    /**
     * Returns the cached redeem code at most once, because getAndRemove deletes it from the cache.
     * The value is trimmed, and length 0 means no limit. For example, a cached " AB12CD " gives
     * "AB12" for length 4 and "AB12CD" for length 0 or 10. An empty or missing cache entry gives
     * "".
     */
    public static String pasteCode(int length) {
        String code = (String) CacheHelper.getAndRemove("key_redeem_code");
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        code = code.trim();
        return (length == 0 || code.length() <= length) ? code : code.substring(0, length);
    }

    /**
     * Enables or disables long-click on the web view, which governs text selection and copying.
     * The change is posted to the UI thread, so the returned 1 only means the request was queued.
     * It comes back even when no view is attached.
     */
    public int openClipboard(final boolean enable) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (JsCommonBusiness.this.mBrowserView != null) {
                    JsCommonBusiness.this.mBrowserView.setOnLongClickEnable(enable);
                }
            }
        });
        return 1;
    }

    /**
     * Copies text for the page. Empty content does nothing at all. The clipboard is written only
     * while the activity is alive, but the confirmation toast is shown for any non-empty content.
     */
    public void copy2Clipboard(final String content) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(content)) {
                    if (!(JsCommonBusiness.this.mActivity == null || JsCommonBusiness.this.mActivity.isFinishing())) {
                        ClipboardHelper.create(JsCommonBusiness.this.mActivity).setText(content);
                    }
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getResources().getString(R.string.writer_pc_url_copy));
                }
            }
        });
    }

    /**
     * Expects JSON such as {"callback":"fnName"} and stores the decoded name. Empty input leaves
     * the previous name in place. Malformed JSON is logged and also keeps the previous name.
     */
    public void refreshBrowserCallback(String param) {
        AppLog.info(TAG, "refreshBrowserCallback " + param);
        if (!TextUtils.isEmpty(param)) {
            try {
                this.mRefreshBrowserCallback = JsonUtils.getDecodedString(new JSONObject(param), "callback");
            } catch (JSONException e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Calls the stored function with empty data on the caller's thread, without posting to the UI
     * thread. All four conditions must hold: a registered name, an activity, a view, and an
     * activity that is not finishing.
     */
    public void callRefreshBrowserCallback() {
        if (!TextUtils.isEmpty(this.mRefreshBrowserCallback) && this.mActivity != null && this.mBrowserView != null && !this.mActivity.isFinishing()) {
            this.mBrowserView.invokeCallback(this.mRefreshBrowserCallback, "");
        }
    }

    /**
     * Accepts share data only when it carries a non-empty shareUrl. It then hands off to share
     * with an empty callback, so the outcome goes to the page's default "webShareResult" function.
     * Empty input shows a toast and returns 0. A missing URL or bad JSON returns 0 without a
     * toast.
     */
    public int openAppSendShareData(String data) {
        AppLog.info(TAG, "openAppSendShareData() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                if (!TextUtils.isEmpty(JsonUtils.getDecodedString(new JSONObject(data), "shareUrl"))) {
                    share(data, "");
                    return 1;
                }
                AppLog.error(TAG, "链接为空");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Records the exposure of the share dialog, tagged with the page's shareFrom value.
     */
    private void utShowShareDialog(String sharefrom) {
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId("page_share_new").setSpmCnt(TrackerIds.SHARE_NEW_PAGE).setActionId("page_share_new_wnd_expo").prepare().putParam("sharefrom", sharefrom);
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * Records the share outcome: the platform's error code, the platform name and the shareFrom
     * source.
     */
    private void utShareCallback(int errorcode, PLATFORM platform, String sharefrom) {
        TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
        otherEvent.setPageId("page_share_new").setSpmCnt(TrackerIds.SHARE_NEW_PAGE).setActionId("page_share_new_result").putParam("errcode", String.valueOf(errorcode)).putParam("platform", ShareHelper.platformToName(platform)).putParam("sharefrom", sharefrom);
        TrackerManager.getInstance().track(otherEvent);
    }

    /**
     * Records which platform the user tapped in the share dialog.
     */
    private void utSharePlatformClick(PLATFORM platform, String sharefrom) {
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId("page_share_new").setSpmCnt(TrackerIds.SHARE_NEW_PAGE).setActionId("wnd_clk").putParam("platform", ShareHelper.platformToName(platform)).putParam("sharefrom", sharefrom);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Ensures a shelf bookmark exists for a book opened from a web page. It returns 1 when a
     * bookmark already existed or a new one was saved, and 0 for bad JSON or an unknown type. A
     * "topClass" field in the data replaces the topclass argument and is reported back through the
     * listener.
     */
    public static int addAppBookMark(String data, String topclass, ResetTopclassListener listener) {
        AppLog.info(TAG, "addAppBookMark():" + data);
        int status = 0;
        try {
            JSONObject json = new JSONObject(data);
            String type = JsonUtils.getDecodedString(json, "type");
            String bookId = JsonUtils.getDecodedString(json, "bookId");
            String readType = JsonUtils.getDecodedString(json, "readType");
            String bookName = JsonUtils.getDecodedString(json, "bookName");
            String author = JsonUtils.getDecodedString(json, "author");
            String imgUrl = JsonUtils.getDecodedString(json, "imgUrl");
            String cid = JsonUtils.getDecodedString(json, "cId");
            String cName = JsonUtils.getDecodedString(json, "cName");
            String cKey = JsonUtils.getDecodedString(json, "cKey");
            String readTo = JsonUtils.getDecodedString(json, "readTo");
            String externalId = JsonUtils.getDecodedString(json, "externalId");
            String format = JsonUtils.getDecodedString(json, "formats");
            if (json.has("topClass")) {
                topclass = JsonUtils.getDecodedString(json, "topClass");
                if (listener != null) {
                    listener.setTopclassValue(topclass);
                }
            }
            AppLog.info(TAG, "bookId=" + bookId + ",bookName=" + bookName + ",firstCid=" + cid + ",imageUrl=" + imgUrl + ",author=" + author + ",format=" + format);
            if (json.has("status")) {
                status = json.getInt("status");
            }
            BookMarkInfo markInfo = null;
            String discount = null;
            int type1 = 0;
            // A missing or non-numeric readType leaves type1 at 0 instead of aborting, so the
            // lookup below still runs with read type 0.
            try {
                type1 = Integer.valueOf(readType).intValue();
            } catch (Exception e) {
            }
            String userId = AccountUtil.getCurrentUserId();
            // For "norveza", an existing bookmark counts only if its book type is 1, 9 or 13. Any
            // other match is treated as absent, so a new type-9 record is saved. For "writer" and
            // "migu", any match counts, and the types are exclusive, so only one lookup runs.
            if ("norveza".equals(type)) {
                markInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, type1);
                if (markInfo == null || !(markInfo.getBookType() == 1 || markInfo.getBookType() == 9 || markInfo.getBookType() == 13)) {
                    markInfo = null;
                }
            } else if ("writer".equals(type)) {
                markInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, type1);
            }
            if ("migu".equals(type)) {
                markInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, type1);
            }
            // Runs for every parsed request, including one whose type is rejected just below.
            BookSourceRecord.markBound(userId, bookId);
            // A type-13 bookmark is not kept as is. Its discount is carried into a freshly built
            // record, which is then saved in its place.
            if (markInfo != null && markInfo.getBookType() == 13) {
                discount = markInfo.getDiscount();
                markInfo = null;
            }
            if (markInfo == null) {
                BookMarkInfo bookmarkInfo = new BookMarkInfo();
                bookmarkInfo.setAuthor(author);
                bookmarkInfo.setBookCoverImgUrl(imgUrl);
                bookmarkInfo.setBookId(bookId);
                bookmarkInfo.setFormat(format);
                bookmarkInfo.setBookName(bookName);
                bookmarkInfo.setChapterId(cid);
                bookmarkInfo.setChapterName(cName);
                bookmarkInfo.setUserId(userId);
                bookmarkInfo.setExternalId(externalId);
                bookmarkInfo.setDiscount(discount);
                bookmarkInfo.setBookClass(topclass);
                // Only statuses 0, 1 and 2 are stored as the serialize flag; any other value, such
                // as 5 or -1, is stored as "0". A missing "status" leaves it at 0.
                if ("0".equals(String.valueOf(status)) || "1".equals(String.valueOf(status)) || "2".equals(String.valueOf(status))) {
                    bookmarkInfo.setSerializeFlag(String.valueOf(status));
                } else {
                    bookmarkInfo.setSerializeFlag("0");
                }
                AppLog.info(TAG, "addAppBookMark(): add markInfo type=" + type + ", bookId=" + bookmarkInfo.getBookId());
                // Maps the page type to a stored book type: norveza to 9, writer to 15, shenma to
                // 12 when readTo is "web" and 11 otherwise (also storing cKey), and migu to 14.
                // Any other type is logged and rejected with 0 before saving.
                if ("norveza".equals(type)) {
                    bookmarkInfo.setBookType(9);
                } else if ("writer".equals(type)) {
                    bookmarkInfo.setBookType(15);
                } else if ("shenma".equals(type)) {
                    bookmarkInfo.setCkey(cKey);
                    if ("web".equals(readTo)) {
                        bookmarkInfo.setBookType(12);
                    } else {
                        bookmarkInfo.setBookType(11);
                    }
                } else if ("migu".equals(type)) {
                    bookmarkInfo.setBookType(14);
                } else {
                    AppLog.error(TAG, "addAppBookMark(): add markInfo error type = " + type);
                    return 0;
                }
                BookMarkInfoManager.getInstance().saveBookMark2(bookmarkInfo, true, 1);
            } else {
                AppLog.info(TAG, "addAppBookMark(): markInfo Percent=" + markInfo.getPercent());
            }
            return 1;
        } catch (JSONException e2) {
            e2.printStackTrace();
            return 0;
        }
    }

    /**
     * Parses the six source fields and returns 1 once they are handed over. Empty data shows a
     * toast and returns 0, and a JSON error returns 0 without a toast.
     */
    public int updateBookSourceRid(String data) {
        AppLog.info(TAG, "addBookSourceRid() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                updateBookSourceRid(JsonUtils.getDecodedString(json, "bookType"), JsonUtils.getDecodedString(json, "bid"), JsonUtils.getDecodedString(json, "bookName"), JsonUtils.getDecodedString(json, "authorName"), JsonUtils.getDecodedString(json, "rid"), JsonUtils.getDecodedString(json, "needBind"));
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }
        ToastHelper.showShortToast(getFailMessage());
        return 0;
    }

    /**
     * Only the current user id, bookId and rid are written to the source record.
     */
    private static void updateBookSourceRid(String type, String bookId, String bookName, String bookAuthor, String rid, String needBind) {
        String userId = AccountUtil.getCurrentUserId();
        BookSourceRecord.saveSource(userId, bookId, rid);
    }

    /**
     * Returns the stored bookmark as JSON, but only for book types 9, 14 and 15, which are the
     * types addAppBookMark assigns to norveza, migu and writer books. Any other case returns "{}":
     * no match, a different type, bad JSON, or a non-numeric readType. Empty input also shows a
     * toast. The key spellings, including "charpterId", are what the page reads.
     */
    public static String getNorvezaBookMark(String data) {
        AppLog.info(TAG, "getNorvezaBookMark() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                String bookId = JsonUtils.getDecodedString(json, "bookId");
                BookMarkInfo markInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, Integer.valueOf(JsonUtils.getDecodedString(json, "readType")).intValue());
                if (markInfo != null && (markInfo.getBookType() == 9 || markInfo.getBookType() == 14 || markInfo.getBookType() == 15)) {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("bookId", markInfo.getBookId());
                    resultJson.put("readType", markInfo.getReadType());
                    resultJson.put("percent", markInfo.getPercent());
                    resultJson.put("bookName", markInfo.getBookName());
                    resultJson.put("author", markInfo.getAuthor());
                    resultJson.put("charpterId", markInfo.getChapterId());
                    resultJson.put("charpterName", markInfo.getChapterName());
                    resultJson.put("index", markInfo.getBookReadByte());
                    resultJson.put("topClass", markInfo.getBookClass());
                    return resultJson.toString();
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return "{}";
    }

    /**
     * Reports {"needNotify":"1"} only when a network is connected and it is not Wi-Fi. Offline and
     * Wi-Fi both give "0". The plain "1" fallback is returned only if building the JSON throws.
     */
    public String isNeedNotifyNoWifi(String data) {
        String returnData = "1";
        try {
            JSONObject json = new JSONObject();
            if (!NetworkUtils.isNetworkConnected() || NetworkUtils.isWifi()) {
                json.put("needNotify", "0");
            } else {
                json.put("needNotify", "1");
            }
            returnData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnData;
    }

    /**
     * Input has the form {"infos":[{"packageName":...,"url":...}]}. The output lists only the
     * entries whose app is not installed, in the same form. Empty input, or any JSON problem such
     * as a missing "infos" array, returns "" rather than JSON.
     */
    public String isAppInstalled(Context mContext, String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            AppLog.error(TAG, "Json数据为空");
            return "";
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            JSONArray jsonArray = json.getJSONArray("infos");
            JSONObject rootJson = new JSONObject();
            JSONArray appinfos = new JSONArray();
            int i = 0;
            while (i < jsonArray.length()) {
                String packageName = JsonUtils.getDecodedString(jsonArray.getJSONObject(i), "packageName");
                String downloadUrl = JsonUtils.getDecodedString(jsonArray.getJSONObject(i), "url");
                boolean installed = AppUtils.isAppInstalled(mContext, packageName);
                if (!installed) {
                    JSONObject appinfo = new JSONObject();
                    appinfo.put("packageName", packageName);
                    appinfo.put("url", downloadUrl);
                    appinfos.put(appinfo);
                }
                // The cached file is keyed by the MD5 of the download URL, the same key
                // downloadThirdPartApk gives the download manager, so both methods refer to the
                // same file.
                String fileName = Md5Util.md5(downloadUrl);
                // drop the downloaded package once the app is installed
                if (installed && ApkFileManager.apkExists(fileName)) {
                    ApkFileManager.deleteApk(fileName);
                }
                i++;
            }
            rootJson.put("infos", appinfos);
            return rootJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Needs a context and JSON carrying both packageName and url; otherwise an "invalid link"
     * toast is shown. Only URLs ending in .apk are acted on, and anything else returns without
     * feedback. An installed app is launched and a success toast shown; otherwise the APK download
     * starts under the URL's MD5 name.
     */
    public void downloadThirdPartApk(Context context, String data) {
        if (context == null || TextUtils.isEmpty(data)) {
            ToastHelper.showShortToast(getActiveUrlMessage());
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            String packageName = JsonUtils.getDecodedString(json, "packageName");
            final String downloadUrl = JsonUtils.getDecodedString(json, "url");
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(packageName)) {
                ToastHelper.showShortToast(getActiveUrlMessage());
                return;
            }
            try {
                if (downloadUrl.toLowerCase().endsWith(APK)) {
                    if (AppUtils.isAppInstalled(context, packageName)) {
                        AppUtils.launchApp(AppContextHolder.getApplication(), packageName);
                        ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.avtive_app_install_success));
                    } else {
                        ApkDownloadManager.getInstance(context).downloadApk(downloadUrl, Md5Util.md5(downloadUrl), packageName, AppContextHolder.getApplication().getString(R.string.book_cover_download_app_running), AppContextHolder.getApplication().getString(R.string.book_cover_download_app_start));
                    }
                }
            } catch (Exception e) {
                AppLog.error(TAG, "无法启动打开" + downloadUrl);
            }
        } catch (JSONException e2) {
            AppLog.errorTrace(TAG, e2);
        }
    }

    /**
     * Saves cover-page book details for the current user, merging them into the stored record when
     * one exists. Any exception returns 0 and nothing is saved. That includes a missing "status"
     * field, since getInt throws, a non-integer updateTime and a non-numeric price. Example:
     * "price":"free" makes Float.valueOf throw, and the method returns 0.
     */
    public int callAppBookCoverFinsh(String data) {
        AppLog.info(TAG, "callAppBookCoverFinish" + data);
        if (TextUtils.isEmpty(data)) {
            return 0;
        }
        try {
            JSONObject json = new JSONObject(data);
            String bookId = JsonUtils.getDecodedString(json, "bookId");
            String bookName = JsonUtils.getDecodedString(json, "bookName");
            String bookAuthor = JsonUtils.getDecodedString(json, "author");
            String bookType = JsonUtils.getDecodedString(json, "bookType");
            String coverUrl = JsonUtils.getDecodedString(json, "imgUrl");
            String updateTime = JsonUtils.getDecodedString(json, "updateTime");
            String introduce = JsonUtils.getDecodedString(json, "description");
            JsonUtils.getDecodedString(json, "buyState");
            String price = JsonUtils.getDecodedString(json, "price");
            json.getInt("status");
            String userId = AccountUtil.getCurrentUserId();
            BookInfoBean bookInfo = BookInfoProvider.getInstance().getBookInfoBean("", bookId, userId);
            if (bookInfo == null) {
                bookInfo = new BookInfoBean();
            }
            bookInfo.setUserId(userId);
            bookInfo.setBookAuthorName(bookAuthor);
            bookInfo.setBookId(bookId);
            bookInfo.setBookName(bookName);
            bookInfo.setBookType(bookType);
            bookInfo.setBookCoverImgUrl(coverUrl);
            bookInfo.setBookUpdateTime(Integer.valueOf(updateTime).intValue());
            bookInfo.setBookIntro(introduce);
            bookInfo.setBookPrice(Float.valueOf(price).floatValue());
            bookInfo.setBuyCheckboxSelectState(1);
            BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfo);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Looks up download progress for a book. An empty downLoadType means read type 0 keyed by the
     * bare bookId; any other value is parsed as an int and keyed by DownloadUtil.buildKey(bookId,
     * "free"). It returns "{}" for an empty bookId or no record. A non-numeric downLoadType throws
     * NumberFormatException, which only JSONException handling here does not catch.
     */
    public String getDownloadBookInfo(String params) {
        AppLog.info(TAG, "getBookDownloadInfo() " + params);
        String result = "{}";
        try {
            JSONObject json = new JSONObject(params);
            String bookId = JsonUtils.getDecodedString(json, "bookId");
            String type = JsonUtils.getDecodedString(json, "type");
            JsonUtils.getDecodedString(json, "bookName");
            JsonUtils.getDecodedString(json, "author");
            String txtDownloadType = JsonUtils.getDecodedString(json, "downLoadType");
            if (!TextUtils.isEmpty(bookId)) {
                DbUserInfo userInfo = AccountManagerProvider.getInstance().getUserInfo();
                JSONObject obj = new JSONObject();
                int downReadType = 0;
                if (!"".equals(txtDownloadType)) {
                    downReadType = Integer.valueOf(txtDownloadType).intValue();
                }
                DownloadInfo downloadInfo = BookDownloadManager.getInstance().getDownloadInfo(userInfo.getUserId(), bookId, downReadType, downReadType == 0 ? bookId : DownloadUtil.buildKey(bookId, "free"));
                if (downloadInfo != null) {
                    // The bookId is URL-encoded in the reply, while percent and status are passed
                    // as stored.
                    obj.put("bookId", JsonUtils.urlEncode(downloadInfo.getBookId()));
                    obj.put("percent", downloadInfo.getDownloadPercent());
                    obj.put("status", downloadInfo.getDownloadStatus());
                    result = obj.toString();
                }
            }
            AppLog.info(TAG, "getBookDownloadInfo() type=" + type + ", return: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always answers with the shape {"mobile":"..."}, using an empty value when no user is logged
     * in or no number is stored. It returns a bare "" only if building the JSON fails.
     */
    public String getUserMobile(String jsonData) {
        String returnData = "";
        try {
            DbUserInfo dbUser = AccountManagerProvider.getInstance().getUserInfo();
            JSONObject json = new JSONObject();
            if (dbUser == null || TextUtils.isEmpty(dbUser.getMobile())) {
                returnData = "";
            } else {
                returnData = dbUser.getMobile();
            }
            json.put("mobile", returnData);
            returnData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            returnData = "";
        }
        return returnData;
    }

    private static String getActiveUrlMessage() {
        return AppContextHolder.getApplication().getString(R.string.avtive_url_download_message);
    }

    /**
     * Opens the share dialog for a URL, with optional title, text, image and platform. The
     * returned success result only means the request was accepted, and it is also returned for
     * empty input or bad JSON. The real outcome is sent later to the given callback, or to
     * "webShareResult" when the callback is empty.
     */
    public String share(String data, final String callback) {
        if (TextUtils.isEmpty(data)) {
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.webview_data_fail));
        } else {
            try {
                JSONObject json = new JSONObject(data);
                final String platform = JsonUtils.getDecodedString(json, "platform");
                final String shareUrl = JsonUtils.getDecodedString(json, "shareUrl");
                final String imgUrl = JsonUtils.getDecodedString(json, "imgUrl");
                final String shareTitle = JsonUtils.getDecodedString(json, "shareTitle");
                final String shareContent = JsonUtils.getDecodedString(json, "shareContent");
                final String shareFrom = JsonUtils.getDecodedString(json, "shareFrom");
                if (!TextUtils.isEmpty(shareUrl)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity is read when the posted task runs, so a release() in
                            // between skips the dialog entirely.
                            Activity activity = JsCommonBusiness.this.mActivity;
                            if (activity != null) {
                                ShareHelper builder = new ShareHelper(activity);
                                builder.setBusiness(shareFrom).setText(shareContent).setTitle(shareTitle).setTargetUrl(shareUrl).setImageUrl(imgUrl).setImageSize(R.string.share_common_content_format, R.string.share_common_sina_format).setClickListener(new PlatformClickListener() {
                                    @Override
                                    public void onClick(PLATFORM platform, boolean startShare) {
                                        JsCommonBusiness.this.utSharePlatformClick(platform, shareFrom);
                                    }
                                }).setResultListener(new PlatformResultListener() {
                                    @Override
                                    public void onStart(PLATFORM platform) {
                                    }

                                    @Override
                                    public void onResult(PLATFORM platform, int errorcode, String msg) {
                                        JsCommonBusiness.this.utShareCallback(errorcode, platform, shareFrom);
                                        String resultStr = ShareHelper.buildResultJson(platform, shareFrom, errorcode);
                                        IWebContainerView browserView = JsCommonBusiness.this.mBrowserView;
                                        if (!TextUtils.isEmpty(resultStr) && browserView != null) {
                                            browserView.invokeCallback(TextUtils.isEmpty(callback) ? "webShareResult" : callback, resultStr);
                                        }
                                    }
                                });
                                // A known platform key restricts the dialog to that one platform.
                                // An empty or unknown key adds none.
                                if (!TextUtils.isEmpty(platform)) {
                                    switch (platform) {
                                        case "qq":
                                            builder.addPlatform(PLATFORM.QQ);
                                            break;
                                        case "wx":
                                            builder.addPlatform(PLATFORM.WEIXIN);
                                            break;
                                        case "circle":
                                            builder.addPlatform(PLATFORM.WEIXIN_CIRCLE);
                                            break;
                                        case "qzone":
                                            builder.addPlatform(PLATFORM.QZONE);
                                            break;
                                        case "sina":
                                            builder.addPlatform(PLATFORM.SINA);
                                            break;
                                        case "more":
                                            builder.addPlatform(PLATFORM.MORE);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The exposure event is tracked after share() is called, whatever
                                // platform was chosen.
                                builder.share();
                                JsCommonBusiness.this.utShowShareDialog(shareFrom);
                            }
                        }
                    });
                } else {
                    ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.webview_data_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildSuccessResult(null);
    }

    /**
     * Shares a single image. Empty data shows a toast and returns the error result. A missing
     * activity returns the error result without a toast. The outcome is only tracked and is never
     * sent back to the page.
     */
    public String shareImage(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.webview_data_fail));
            return buildDefaultErrorResult();
        }
        // The activity is captured before posting, so the posted task uses it even if release()
        // runs first.
        final Activity activity = this.mActivity;
        if (activity == null) {
            return buildDefaultErrorResult();
        } else {
            try {
                JSONObject json = new JSONObject(jsonData);
                final String platformStr = JsonUtils.getDecodedString(json, "platform");
                final String imgUrl = JsonUtils.getDecodedString(json, "imgUrl");
                final String shareFrom = JsonUtils.getDecodedString(json, "shareFrom");
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareHelper builder = new ShareHelper(activity);
                        builder.setBusiness(shareFrom).setImageUrl(imgUrl).setResultListener(new PlatformResultListener() {
                            @Override
                            public void onStart(PLATFORM platform) {
                            }

                            @Override
                            public void onResult(PLATFORM platform, int errorcode, String msg) {
                                new HashMap<String, String>(16);
                                JsCommonBusiness.this.utShareCallback(errorcode, platform, shareFrom);
                            }
                        });
                        // An unknown non-empty key is converted to null, and that null is still
                        // passed to addPlatform.
                        if (!TextUtils.isEmpty(platformStr)) {
                            builder.addPlatform(JsCommonBusiness.this.convertSharePlatform(platformStr));
                        }
                        builder.share();
                        JsCommonBusiness.this.utShowShareDialog(shareFrom);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return buildSuccessResult(null);
        }
    }

    /**
     * Converts a page platform key to its PLATFORM constant. It returns null for empty or
     * unrecognised keys, such as "QQ" in upper case, because the match is case-sensitive.
     */
    private PLATFORM convertSharePlatform(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            switch (platform) {
                case "qq":
                    return PLATFORM.QQ;
                case "wx":
                    return PLATFORM.WEIXIN;
                case "circle":
                    return PLATFORM.WEIXIN_CIRCLE;
                case "qzone":
                    return PLATFORM.QZONE;
                case "sina":
                    return PLATFORM.SINA;
                case "more":
                    return PLATFORM.MORE;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Drops the activity and view references; afterwards callbacks, toggles and share dialogs are
     * skipped.
     */
    @Override
    public void release() {
        this.mActivity = null;
        this.mBrowserView = null;
    }

    /**
     * Runs a page-defined network request off the UI thread and delivers the body to the page
     * callback on the UI thread. The worker task stores the result, and the UI task reads it, so
     * they must run in this order. The method returns success at once.
     */
    public String apiRequest(final JSONObject params, final String callback) {
        final TaskManager taskManager = new TaskManager(CommonUtils.addThreadPrefix("webRequest"));
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult preResult) {
                JSONObject signParams = params.optJSONObject("signParams");
                JSONObject otherParams = params.optJSONObject("otherParams");
                int signSalt = params.optInt("signSalt");
                int signType = params.optInt("signType");
                // needCommon defaults to true only when the key is absent. The other flags and
                // numbers fall back to false or 0 through the opt getters, and a missing url
                // becomes "".
                boolean needCommon = params.has("needCommon") ? params.optBoolean("needCommon") : true;
                JSONArray excludeCommon = params.optJSONArray("excludeCommon");
                boolean post = params.optBoolean("post");
                String url = params.optString("url");
                boolean resultEncoded = params.optBoolean("resultEncoded");
                WebRequestApiTask task = new WebRequestApiTask(url, post, signParams, signSalt, signType, otherParams, needCommon, excludeCommon, resultEncoded);
                try {
                    preResult.setResult(task.getNetData());
                } catch (Throwable e) {
                    AppLog.errorTrace(JsCommonBusiness.TAG, e);
                }
                return preResult;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult preResult) {
                Result netResult = (Result) preResult.getResult();
                // The callback is dropped if the activity has finished or the view was released
                // while the request was in flight.
                if (!(JsCommonBusiness.this.mActivity == null || JsCommonBusiness.this.mActivity.isFinishing() || JsCommonBusiness.this.mBrowserView == null)) {
                    JsCommonBusiness.this.mBrowserView.invokeEncodeCallback(callback, netResult != null ? (String) netResult.getResult() : "");
                }
                return preResult;
            }
        }).execute();
        return buildSuccessResult(null);
    }

    /**
     * Forwards a page analytics event of the form
     * {"eventType":n,"params":{"pageName","eventName","params":{...}}}. The nested params supply
     * spm, spm-cnt and extra fields. A null jo is ignored, and unknown event types are dropped.
     */
    public void statisticsData(JSONObject jo) {
        if (jo != null) {
            Iterator<String> iterator;
            int eventType = jo.optInt("eventType");
            JSONObject params = jo.optJSONObject("params");
            String pageId = params.optString("pageName");
            String eventId = params.optString("eventName");
            JSONObject ptParams = params.optJSONObject("params");
            String spm = ptParams != null ? ptParams.optString("spm") : "";
            String spmcnt = ptParams != null ? ptParams.optString("spm-cnt") : "";
            Map<String, String> extras = new HashMap<>(16);
            if (ptParams != null) {
                iterator = ptParams.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = ptParams.optString(key);
                    // Extras are filtered by value, not key. For example,
                    // {"spm":"a.b","x":"a.b","y":"1"} keeps only y. When spm is absent, its value
                    // is "", so every key with an empty value is dropped as well.
                    if (!(TextUtils.equals(spm, value) || TextUtils.equals(spmcnt, value))) {
                        extras.put(key, value);
                    }
                }
            }
            switch (eventType) {
                // A page-appear event copies every nested param, spm entries included, into the
                // view's UT data. It does nothing when no view is attached.
                case 2001:
                    if (this.mBrowserView != null) {
                        Map<String, String> map = new HashMap<>(16);
                        iterator = ptParams != null ? ptParams.keys() : new JSONObject().keys();
                        while (iterator.hasNext()) {
                            try {
                                String key2 = iterator.next();
                                map.put(key2, ptParams.getString(key2));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        TrackerManager.getInstance().onPageAppear(pageId);
                        this.mBrowserView.setUTData(pageId, map);
                        return;
                    }
                    return;
                case 2101:
                    TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                    // Strips a "page_" prefix from the action id. With page "home", "home_banner"
                    // becomes "banner", while "homeX" stays unchanged because it lacks "home_".
                    if (eventId.startsWith(pageId)) {
                        eventId = eventId.replace(pageId + "_", "");
                    }
                    ctrlEvent.setPageId(pageId).setSpm(spm).setSpmCnt(spmcnt).setActionId(eventId).prepare().putAll(extras);
                    TrackerManager.getInstance().track(ctrlEvent);
                    return;
                // Exposure events pass the event name through unchanged, with no prefix stripping.
                case 2201:
                    TrackerManager.ExposeEvent expoEvent = new TrackerManager.ExposeEvent();
                    expoEvent.setPageId(pageId).setSpm(spm).setSpmCnt(spmcnt).setActionId(eventId).prepare().putAll(extras);
                    TrackerManager.getInstance().track(expoEvent);
                    return;
                // Other events carry only the page id, action id and extras, without spm values.
                case 19999:
                    TrackerManager.OtherEvent otherEvent = new TrackerManager.OtherEvent();
                    otherEvent.setPageId(pageId).setActionId(eventId).putAll(extras);
                    TrackerManager.getInstance().track(otherEvent);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Tells the view to switch its page stack to the named page. An empty name or a missing view
     * does nothing.
     */
    public void changeStack(JSONObject jo) {
        if (jo != null) {
            String name = jo.optString("pageName");
            if (!TextUtils.isEmpty(name) && this.mBrowserView != null) {
                this.mBrowserView.changeStack(name);
            }
        }
    }

    /**
     * Posts a callback to the UI thread and rechecks the view and activity when it runs, not when
     * it was posted.
     */
    private void invokeCallbackOnUiThread(final String callback, final String data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (JsCommonBusiness.this.mBrowserView != null && JsCommonBusiness.this.mActivity != null && !JsCommonBusiness.this.mActivity.isFinishing()) {
                    JsCommonBusiness.this.mBrowserView.invokeCallback(callback, data);
                }
            }
        });
    }

    /**
     * Returns the security-body data string from the security guard component with these fixed
     * arguments. It returns "" when the component or its data is null, or on any Throwable; the
     * stack trace is printed only in debug builds.
     */
    public static String getWua() {
        try {
            ISecurityBodyComponent mSecurityBodyComp = SecurityGuardManager.getInstance(AppContextHolder.getApplication()).getSecurityBodyComp();
            if (mSecurityBodyComp != null) {
                String data = mSecurityBodyComp.getSecurityBodyDataEx(null, null, "", null, 4, 0);
                if (data != null) {
                    return data;
                }
            }
        } catch (Throwable t) {
            if (AppConfig.DEBUG) {
                t.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same as getWua, but passes 8 instead of 4 as the fifth argument to the security-body call.
     */
    public static String getMiniWua() {
        try {
            ISecurityBodyComponent mSecurityBodyComp = SecurityGuardManager.getInstance(AppContextHolder.getApplication()).getSecurityBodyComp();
            if (mSecurityBodyComp != null) {
                String data = mSecurityBodyComp.getSecurityBodyDataEx(null, null, "", null, 8, 0);
                if (data != null) {
                    return data;
                }
            }
        } catch (Throwable t) {
            if (AppConfig.DEBUG) {
                t.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Encodes the "content" value with M9Util, skipping URL encoding. A missing key or empty
     * content returns "" unchanged.
     */
    public String encryptM9(JSONObject jo) {
        String content = jo.optString("content");
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return M9Util.m9EncodeWithoutUrlEncode(content, true);
    }

    /**
     * Decodes "content" with M9Util, the counterpart of encryptM9. Empty input returns "".
     */
    public String decryptM9(JSONObject jo) {
        String content = jo.optString("content");
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return M9Util.m9decode(content, true);
    }

    /**
     * Encrypts "content" through NetworkGatewaySigner.encryptParam, and returns "" for empty
     * input.
     */
    public String rc4Encrypt(JSONObject jo) {
        String content = jo.optString("content");
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return NetworkGatewaySigner.encryptParam(content);
    }

    /**
     * Decrypts "content" through NetworkGatewaySigner.decryptParam, and returns "" for empty
     * input.
     */
    public String rc4Decrypt(JSONObject jo) {
        String content = jo.optString("content");
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return NetworkGatewaySigner.decryptParam(content);
    }

    /**
     * Returns NetworkGatewaySigner's signature of "content", not an encrypted copy of it. Empty
     * input returns "".
     */
    public String hmacSha1Encrypt(JSONObject jo) {
        String content = jo.optString("content");
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return NetworkGatewaySigner.signString(content);
    }
}
