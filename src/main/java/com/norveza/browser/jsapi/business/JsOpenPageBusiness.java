/*
 * Lets a web page open native screens and get results back. Each public method takes a JSON string
 * from the page, reads decoded fields and then opens a target: a book catalog, the reader, a book
 * cover, comment pages, an in-app browser or a router URL. Some methods instead hand a result back
 * to the page through the container's callback. Most methods return an int, 1 when a launch was
 * scheduled and 0 when input was missing or unparsable; the others return JSON result strings
 * built by helpers inherited from BaseBusiness. Screen launches are mostly posted with
 * runOnUIThread, so a returned 1 only means work was queued. The activity and container view live
 * in fields until release() nulls them, which is why posted runnables check them again before use.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.UrlSchemeUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.analytics.TrackerManager;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookcatalog.BookCatalogActivity;
import com.norveza.bookcoverweb.ReadFromCoverLauncher;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.browser.IWebContainerView;
import com.norveza.browser.jsapi.listener.ResetTopclassListener;
import com.norveza.comment.BookCommentActivity;
import com.norveza.comment.BookCommentDetailWebActivity;
import com.norveza.comment.CommentPageInfo;
import com.norveza.common.UrlConstants;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.douticket.DouTicketActivity;
import com.norveza.home.MainActivity;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.payment.recharge.RechargeManager;
import com.norveza.payment.recharge.RechargeResultHolder;
import com.norveza.reader.NorvezaReaderActivity;
import com.norveza.router.SchemeConfig;
import com.norveza.router.SqRouter;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.BookOpener;
import com.norveza.y4.source.BookChapterUtils;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.support.global.app.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开页面用到的js业务逻辑
 */
public class JsOpenPageBusiness extends BaseBusiness {
    /**
     * Log tag used by every logging call in this class; protected so subclasses can log under the
     * same tag.
     */
    protected static final String TAG = CommonUtils.addSqPrefix("JsOpenPageBusiness");
    /**
     * Host activity used to start every screen; release() sets it to null, so code that runs later
     * must check it first.
     */
    private Activity mActivity;
    /**
     * Web container that receives JS callbacks and the login-failure setting; release() sets it to
     * null.
     */
    private IWebContainerView mBrowserView;
    /**
     * Top class sent to the catalog screen by openAppBookCatalog; the posted runnable reads this
     * field when it runs, not when the call was made.
     */
    private String mTopClass;
    /**
     * Name of the page callback that callWebNewGuideGiftResult invokes with an empty result.
     */
    private String mNewGuideGiftCallBack;
    private static final String WEBCOMMON_MONTHLY_PRIVILEGE = "monthlyPrivilege";

    /**
     * Holds the activity and container for the lifetime of this object; both are used later from
     * posted runnables and callbacks until release() clears them.
     */
    public JsOpenPageBusiness(Activity activity, IWebContainerView browserView) {
        mActivity = activity;
        mBrowserView = browserView;
    }

    /**
     * Opens the catalog for one book. It returns 1 only when bookId is non-empty and the launch is
     * posted. A JSON parse failure is logged and returns 0 with no toast; only an empty data
     * string shows the failure toast. disType is passed through to the intent untouched.
     */
    public int openAppBookCatalog(final String data, final String disType, String topClass, ResetTopclassListener resetTopclassListener) {
        AppLog.i(TAG, "openAppBookCatalog() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                final String bookId = JsonUtils.getDecodedString(jsonObject, "bookId");
                final String type = JsonUtils.getDecodedString(jsonObject, "type");
                final String externalId = JsonUtils.getDecodedString(jsonObject, "externalId");
                final String monthlyFlag = JsonUtils.getDecodedString(jsonObject, "monthly_flag");
                final String from = JsonUtils.getDecodedString(jsonObject, "from");
                final String format = JsonUtils.getDecodedString(jsonObject, "formats");
                // Tracking parameters from this payload are parsed before the launch is posted.
                TrackerManager.getInstance().parseSpmFromJson(jsonObject);
                mTopClass = topClass;

                // A topClass key in the payload overrides the caller's argument, and the listener
                // is told so the caller can store it. For example, argument "a" with payload
                // topClass "b" gives mTopClass "b" and the listener gets "b"; with no key,
                // mTopClass is "a" and the listener is not called.
                if (jsonObject.has("topClass")) {
                    mTopClass = JsonUtils.getDecodedString(jsonObject, "topClass");
                    if (resetTopclassListener != null) {
                        resetTopclassListener.setTopclassValue(mTopClass);
                    }
                }
                final String title = JsonUtils.getDecodedString(jsonObject, "bookName");
                final String imageUrl = JsonUtils.getDecodedString(jsonObject, "imageUrl");
                // With no bookId nothing is posted and control falls through to return 0 with no
                // toast.
                if(!TextUtils.isEmpty(bookId)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // release() may have run between posting and running, leaving no
                            // activity to launch from.
                            if (mActivity == null) {
                                return;
                            }
                            Intent intent = new Intent(mActivity, BookCatalogActivity.class);
                            intent.putExtra("bookId", bookId);
                            // The bookType extra holds the channel code that BookChapterUtils
                            // derives from the payload's type string, not the raw string.
                            intent.putExtra("bookType", BookChapterUtils.getChannelCode(type));
                            intent.putExtra("bookFormat", format);
                            intent.putExtra("externalId", externalId);
                            intent.putExtra("monthlyBookStatus", monthlyFlag);
                            intent.putExtra("fromClick", from);
                            intent.putExtra("topclass", mTopClass);
                            intent.putExtra("imageUrl", imageUrl);
                            intent.putExtra("title", title);
                            intent.putExtra("disType", disType);
                            ActivityLauncher.startActivity(mActivity, intent);
                        }
                    });
                    return 1;
                }
            } catch (JSONException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Opens a book in the reader. It either reuses a stored bookmark or builds a temporary one
     * from the payload, then passes that bookmark to BookOpener. It returns 1 once the open step
     * is reached, even when mActivity is null and nothing opens. It returns 0 on malformed JSON,
     * or when readType is not a decimal integer, because Integer.valueOf then throws
     * NumberFormatException.
     */
    public int readPayBook(final String data, String topClass, ResetTopclassListener resetTopclassListener) {
        AppLog.i(TAG, "readPayBook() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                JSONObject resourceInfo = jsonObject.optJSONObject("treasureBox");
                checkShowTreasureWidget(resourceInfo, NorvezaReaderActivity.class, "reader");

                final String type = JsonUtils.getDecodedString(jsonObject, "type");
                final String externalId = JsonUtils.getDecodedString(jsonObject, "externalId");
                final String bookId = JsonUtils.getDecodedString(jsonObject, "bookId");
                final String readType = JsonUtils.getDecodedString(jsonObject, "readType");
                final String currentBookName = JsonUtils.getDecodedString(jsonObject, "bookName");
                final String firstCid = JsonUtils.getDecodedString(jsonObject, "firstCid");

                final String cId = JsonUtils.getDecodedString(jsonObject, "cId");
                final String cName = JsonUtils.getDecodedString(jsonObject, "cName");

                final String imageUrl = JsonUtils.getDecodedString(jsonObject, "imageUrl");
                String readMark = JsonUtils.getDecodedString(jsonObject, "readMark");
                final String authorName = JsonUtils.getDecodedString(jsonObject, "authorName");
                // monthly_flag is read with optString directly, unlike the other fields, which go
                // through JsonUtils.getDecodedString.
                final String monthlyFlag = jsonObject.optString("monthly_flag");
                final String formats = JsonUtils.getDecodedString(jsonObject, "formats");
                // Defaults to false when the key is absent; it is forwarded to BookOpener.
                final boolean isFirstShowTitlePage = jsonObject.optBoolean("firstShowTitlePage", false);
                TrackerManager.getInstance().parseSpmFromJson(jsonObject);
                String currentTopClass = topClass;
                // Same override rule as in openAppBookCatalog: a payload topClass replaces the
                // argument and is reported to the listener.
                if (jsonObject.has("topClass")) {
                    currentTopClass = JsonUtils.getDecodedString(jsonObject, "topClass");
                    if (resetTopclassListener != null) {
                        resetTopclassListener.setTopclassValue(currentTopClass);
                    }
                }
                // Looks up the stored bookmark by book id and the numeric read type; a readType
                // that does not parse throws before this lookup.
                BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, Integer.valueOf(readType));
                // A stored bookmark is kept only when its book type is 9, 13, 14 or 1. For any
                // other type, the stored book class becomes the top class, the listener is told,
                // and the bookmark is dropped. For example, stored type 2 with class "x" leads to
                // a new temporary bookmark whose class is "x".
                if (bookMarkInfo == null || (bookMarkInfo.getBookType() == 9
                        || bookMarkInfo.getBookType() == 13 || bookMarkInfo.getBookType() == 14
                        || bookMarkInfo.getBookType() == 1)) {

                } else {
                    currentTopClass = bookMarkInfo.getBookClass();
                    if (resetTopclassListener != null) {
                        resetTopclassListener.setTopclassValue(currentTopClass);
                    }
                    bookMarkInfo = null;
                }
                String bookDiscount = null;
                BookMarkInfo mTempBookMarkInfo = null;

                // A stored type 13 bookmark contributes only its discount; it is then dropped so a
                // fresh bookmark is built with that discount. For example, a discount of "0.8"
                // carries over to a new type 9 or 14 bookmark.
                if(bookMarkInfo != null && bookMarkInfo.getBookType() == 13) {
                    bookDiscount = bookMarkInfo.getDiscount();
                    bookMarkInfo = null;
                }
                // Builds a new bookmark for the current user. Type is 14 with the external id when
                // the payload type is "migu", otherwise 9. Reading starts at firstCid.
                if (bookMarkInfo == null) {
                    //新建书架数据
                    mTempBookMarkInfo = new BookMarkInfo();
                    mTempBookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
                    mTempBookMarkInfo.setBookId(bookId);
                    mTempBookMarkInfo.setFormat(formats);
                    if (TextUtils.equals("migu", type)) {
                        mTempBookMarkInfo.setBookType(14);
                        mTempBookMarkInfo.setExternalId(externalId);
                    } else {
                        mTempBookMarkInfo.setBookType(9);
                    }
                    mTempBookMarkInfo.setBookClass(currentTopClass);
                    mTempBookMarkInfo.setChapterId(firstCid);
                    mTempBookMarkInfo.setBookName(currentBookName);
                    mTempBookMarkInfo.setBookCoverImgUrl(imageUrl);
                    mTempBookMarkInfo.setDiscount(bookDiscount);
                    mTempBookMarkInfo.setAuthor(authorName);
                    mTempBookMarkInfo.setMonthlyFlag(monthlyFlag);
                } else {
                    // A reused bookmark (type 9, 14 or 1) keeps its stored fields. Only an empty
                    // stored monthly flag is filled from the payload; a non-empty stored flag is
                    // never overwritten.
                    mTempBookMarkInfo = bookMarkInfo;
                    if(TextUtils.isEmpty(bookMarkInfo.getMonthlyFlag())){
                        if(!TextUtils.isEmpty(monthlyFlag)){
                            mTempBookMarkInfo.setMonthlyFlag(monthlyFlag);
                        }
                    }
                }
                // Progress of zero or below, including a fresh bookmark's, is stored as -1.0F
                // before opening.
                if (mTempBookMarkInfo.getPercent() <= 0) {
                    mTempBookMarkInfo.setPercent(-1.0F);
                }

                // When readMark is "web" and cId is set, the page's chapter replaces both firstCid
                // and any stored chapter. For example, cId "c5" opens at c5 even for a reused
                // bookmark.
                if ("web".equals(readMark) && !TextUtils.isEmpty(cId)) {
                    mTempBookMarkInfo.setChapterId(cId);
                    mTempBookMarkInfo.setChapterName(cName);
                }

                // Privilege data for the book selects which BookOpener overload is used; both pass
                // -1 and the title-page flag.
                PrivilegeInfo privilegeInfo = PrivilegeInfo.getPrivilegeInfo(mTempBookMarkInfo.getBookId());
                if (mActivity != null) {
                    if (privilegeInfo != null) {
                        BookOpener.openBook(mActivity, mTempBookMarkInfo, -1, privilegeInfo, isFirstShowTitlePage);
                    } else {
                        BookOpener.openBook(mActivity, mTempBookMarkInfo, -1, isFirstShowTitlePage);
                    }
                }
                return 1;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Opens a book's cover or reader through ReadFromCoverLauncher. The finish-reader local
     * broadcast is sent before any parsing, so it goes out even when data is empty or malformed.
     * It returns 1 when bookId is non-empty; otherwise it returns 0.
     */
    public int openAppBookCover(final String data) {
        AppLog.i(TAG, "openAppBookCover() " + data);
        Intent finishReadIntent = new Intent("reader_boardcast_finish_activity");
        LocalBroadcastManager.getInstance(NorvezaApplication.getContext()).sendBroadcast(finishReadIntent);

        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                final String bookId = JsonUtils.getDecodedString(jsonObject, "bookId");
                JsonUtils.getDecodedString(jsonObject, "status");
                final String title = JsonUtils.getDecodedString(jsonObject, "title");
                final String author = JsonUtils.getDecodedString(jsonObject, "author");
                final String format = JsonUtils.getDecodedString(jsonObject, "format");
                final String topclass = JsonUtils.getDecodedString(jsonObject, "topClass");
                // optBoolean without a default yields false when the key is missing.
                final boolean isForceOpenCover = jsonObject.optBoolean("isForceOpenCover");
                TrackerManager.getInstance().parseSpmFromJson(jsonObject);

                if(!TextUtils.isEmpty(bookId)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity is passed without a null check here, unlike the catalog
                            // launches.
                            ReadFromCoverLauncher.openReaderInternal(mActivity, bookId, title, author, format, topclass, isForceOpenCover);
                            // 延迟后再次解析埋点参数
                            TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TrackerManager.getInstance().parseSpmFromJson(jsonObject);
                                }
                            }, 100L);
                        }
                    });
                    return 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Opens a catalog by author and title instead of by id. It returns 0 only when both are empty,
     * so {"title":"X"} alone launches with an empty author.
     */
    public int openAppFreeBookCatalog(final String data) {
        AppLog.i(TAG, "webOpenAppBookCatalog() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                final String author = JsonUtils.getDecodedString(jsonObject, "author");
                final String title = JsonUtils.getDecodedString(jsonObject, "title");
                final String monthlyFlag = JsonUtils.getDecodedString(jsonObject, "monthly_flag");
                if (TextUtils.isEmpty(author) && TextUtils.isEmpty(title)) {
                    return 0;
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity == null) {
                                return;
                            }
                            Intent intent = new Intent(mActivity, BookCatalogActivity.class);
                            // The book type is fixed at 9 here, instead of being derived from a
                            // type field as in openAppBookCatalog.
                            intent.putExtra("bookType", 9);
                            intent.putExtra("author", author);
                            intent.putExtra("title", title);
                            intent.putExtra("monthlyBookStatus", monthlyFlag);
                            ActivityLauncher.startActivity(mActivity, intent);
                        }
                    });
                    return 1;
                }
            } catch (JSONException e) {
                AppLog.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    public int openAppBindMobile(String jsonData) {
        return 1;
    }

    /**
     * Always returns 1 at once, because the login work is posted. Inside, it stops when
     * AccountUtil.isAccountFeatureOn() returns true. Malformed JSON is only logged, and login
     * still starts with a null target.
     */
    public int openAppLoginActivity(final String jsonData) {
        AppLog.i(TAG, "openAppLoginActivity() " + jsonData);
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity == null) {
                    return;
                }

                if (AccountUtil.isAccountFeatureOn()) {
                    return;
                }

                String eventName = null;
                try {
                    if(!TextUtils.isEmpty(jsonData)) {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        eventName = jsonObject.optString("target");
                        // The container's finish-on-failure setting changes only when the key is
                        // present; without it the current setting stays.
                        if(jsonObject.has("finishWhenFailed")) {
                            boolean finishOnFailure = jsonObject.optBoolean("finishWhenFailed");
                            mBrowserView.finishWhenLoginFailed(finishOnFailure);
                        }
                    }
                } catch (JSONException e) {
                    AppLog.errorTrace(TAG, e);
                }
                // The login request carries platform 201 and the page's target as its content;
                // login is started with request code 100.
                ShareParams shareParams = new ShareParams.Builder()
                        .setPlatform(201)
                        .setContent(eventName)
                        .setNeedLogin(true)
                        .build();

                AccountManagerProvider.getInstance().login(mActivity, shareParams, null, 100);
            }
        });
        return 1;
    }

    public int openAppMyFavouriteActivity(String jsonData) {
        AppLog.i(TAG, "openAPPMyFavouriteActivity" + jsonData);
        return 1;
    }

    /**
     * Routes the URL synchronously on the calling thread, with no activity attached. It returns
     * JSON with code 200 when the router opened it and 202 otherwise, each with a fixed message.
     */
    public String openAppActivity(String data) {
        boolean result = SqRouter.create().openUrl(data);
        int resultCode = result ? 200 : 202;
        String resultMessage = result ? "打开成功" : "打开失败";
        JSONObject object = new JSONObject();
        try {
            object.put("code", resultCode);
            object.put("message", resultMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Always returns 1; the bookstore tab is opened later, and is skipped if the activity is gone
     * or finishing.
     */
    public int openBookStore() {
        AppLog.e(TAG, "openBookStore");
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    MainActivity.startWithTab(mActivity, "tag_bookstore");
                }
            }
        });
        return 1;
    }

    /**
     * Chooses the comment screen from the parsed type. Type "0" with a URL, or type "5", opens the
     * web detail page after a network check. Types "1", "2" and "3" open BookCommentActivity. Any
     * other type, or type "0" without a URL, launches nothing but still returns 1. An unparsable
     * payload returns 0.
     */
    public int openCommentPage(final String data) {
        AppLog.i(TAG, "openCommentPage() " + data);
        if (!TextUtils.isEmpty(data)) {
            final CommentPageInfo commentPageInfo = CommentPageInfo.parsrJson(data);
            if (commentPageInfo == null) {
                return 0;
            }
            if ("0".equals(commentPageInfo.getType()) && !TextUtils.isEmpty(commentPageInfo.getUrl())) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the web detail branches check connectivity; offline, they show the
                        // network error toast instead of launching.
                        if (!NetworkUtils.isNetworkConnected()) {
                            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error_text));
                        } else {
                            if (mActivity != null) {
                                BookCommentDetailWebActivity.launch(mActivity, commentPageInfo);
                            }
                        }
                    }
                });
            } else if("1".equals(commentPageInfo.getType())
                    || "2".equals(commentPageInfo.getType()) || "3".equals(commentPageInfo.getType())) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null) {
                            BookCommentActivity.start(mActivity, commentPageInfo);
                        }
                    }
                });
            } else if ("5".equals(commentPageInfo.getType())) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkUtils.isNetworkConnected()) {
                            ToastHelper.showShortToast(AppContextHolder.getApplication().getString(R.string.net_error_text));
                        } else {
                            if (mActivity != null) {
                                BookCommentDetailWebActivity.launch(mActivity, commentPageInfo);
                            }
                        }
                    }
                });
            }

            return 1;
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Starts DouTicketActivity directly through the activity, not through ActivityLauncher like
     * the other launches.
     */
    public void callOpenDouTicket() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, DouTicketActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    public int callOpenCheckin() {
        AppLog.e(TAG, "callOpenCheckin");
        return 1;
    }

    public void newGuideGiftOpenCheckin(final String data) {

    }

    /**
     * Opens a URL given by the page. URLs that start with SchemeConfig.pageUrlPrefix go to the
     * native router, tagged with the source "javascript". Anything else opens BrowserActivity,
     * with status as the menu mode and goBackEnable defaulting to true. An empty webUrl is logged
     * and returns 0 with no toast.
     */
    public int openAppWebPage(final String data) {
        AppLog.i(TAG, "openAppWebPage() " + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject= new JSONObject(data);
                final String webTitle = JsonUtils.getDecodedString(jsonObject, "webTitle");
                final String webUrl = JsonUtils.getDecodedString(jsonObject, "webUrl");
                final String titleMode = JsonUtils.getDecodedString(jsonObject, "titleMode");
                final boolean goBackEnable = jsonObject.optBoolean("goBackEnable", true);
                final JSONObject resourceInfo = jsonObject.optJSONObject("treasureBox");
                checkShowTreasureWidget(resourceInfo, BrowserActivity.class, "browser");

                final String status = JsonUtils.getDecodedString(jsonObject, "status");
                JsonUtils.getDecodedString(jsonObject, "target");

                AppLog.i(TAG, "webTitle=" + webTitle + ",weburl=" + webUrl);
                TrackerManager.getInstance().parseSpmFromJson(jsonObject);

                if(!TextUtils.isEmpty(webUrl)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity == null) {
                                return;
                            }

                            // The prefix check decides between a native page and the in-app
                            // browser; only the browser branch re-parses tracking parameters after
                            // 100 ms.
                            if (webUrl.startsWith(SchemeConfig.pageUrlPrefix)) {
                                SqRouter.createWithActivity(mActivity).setFrom("javascript").openUrl(webUrl);
                            } else {

                                BrowserParams params = new BrowserParams(webTitle, webUrl);
                                params.setMenuMode(status);
                                params.setTitleMode(titleMode);
                                params.setGoBackEnable(goBackEnable);
                                BrowserActivity.open(mActivity, params);

                                // 延迟后再次解析埋点参数
                                TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TrackerManager.getInstance().parseSpmFromJson(jsonObject);
                                    }
                                }, 100L);
                            }
                        }
                    });
                    return 1;
                } else {
                    AppLog.e(TAG, "链接为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Replies to the page's new-guide-gift callback with an empty result, but only while a
     * container exists and the activity is not finishing.
     */
    public void callWebNewGuideGiftResult() {
        if (mBrowserView != null && !mActivity.isFinishing()) {
            mBrowserView.invokeCallback(mNewGuideGiftCallBack, "");
        }
    }

    /**
     * Opens a URL in the in-app browser with the app name as title, menu mode "1" and the
     * scroll-background mask. Like openAppBookCover, it sends the finish-reader broadcast before
     * it checks the input. An empty url returns 0 after logging.
     */
    public int openUrlByAppWebkit(final String data) {
        AppLog.i(TAG, "openUrlByAppWebkit() " + data);
        Intent finishReadIntent = new Intent("reader_boardcast_finish_activity");
        LocalBroadcastManager.getInstance(NorvezaApplication.getContext()).sendBroadcast(finishReadIntent);
        if (!TextUtils.isEmpty(data)) {
            String url;
            try {
                url = JsonUtils.getDecodedString(new JSONObject(data), "url");
                if (!TextUtils.isEmpty(url)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                BrowserParams params = new BrowserParams();
                                params.setUrl(url);
                                params.setTitle(mActivity.getString(R.string.app_name));
                                params.setAddMaskOnOpenScrollBackground(true);
                                params.setMenuMode("1");
                                BrowserActivity.open(mActivity, params);
                            }
                        }
                    });
                    return 1;
                } else {
                    AppLog.e(TAG, "链接为空");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Opens the fan ranking page for bid on the calling thread, without posting. The URL comes
     * from UrlConstants.getRewardFansRankUrl(bid). It returns 1 when bid is non-empty and 0 when
     * bid is empty or the JSON is malformed.
     */
    public int openFansBandActivity(final String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            String bid = JsonUtils.getDecodedString(jsonObject, "bid");
            if(!TextUtils.isEmpty(bid)){
                BrowserParams params = new BrowserParams(mActivity.getString(R.string.reward_fans_rank), UrlConstants.getRewardFansRankUrl(bid));
                BrowserActivity.open(mActivity, params);
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  0;
    }

    /**
     * Like openUrlByAppWebkit, but the title and menu mode come from the payload, and no
     * finish-reader broadcast is sent. An empty url returns 0.
     */
    public int openDefineByAppWebkit(final String data) {
        AppLog.e(TAG, "openDefineByAppWebkit：" + data);
        if (!TextUtils.isEmpty(data)) {
            String url;
            try {
                final JSONObject jsonObject = new JSONObject(data);
                url = JsonUtils.getDecodedString(jsonObject, "url");
                final String title = JsonUtils.getDecodedString(jsonObject, "title");
                final String status = JsonUtils.getDecodedString(jsonObject, "status");
                JsonUtils.getDecodedString(jsonObject, "show_status");
                if (!TextUtils.isEmpty(url)) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                BrowserParams params = new BrowserParams(title, url);
                                params.setMenuMode(status);
                                params.setAddMaskOnOpenScrollBackground(true);
                                BrowserActivity.open(mActivity, params);
                            }
                        }
                    });
                    return 1;
                } else {
                    AppLog.e(TAG, "链接为空");
                    return 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastHelper.showShortToast(getFailMessage());
        }
        return 0;
    }

    /**
     * Routes to a named page and reports the outcome as a result string. Code 202 with the fail
     * text means empty data, or an exception other than JSONException thrown before a code was
     * set. Code 201 with the not-found text means malformed JSON or a route the router did not
     * open. Code 200 means it opened. For example, {"pageName":"p"} falls back to pageName because
     * page is empty.
     */
    public static String navigation(Activity activity, String data) {
        Context context = AppContextHolder.getApplication();
        int resultCode = 202;
        String resultMessage = context.getString(R.string.js_result_fail);

        if (!TextUtils.isEmpty(data)) {
            boolean result = false;
            JSONObject object;
            try {
                try {
                    object = new JSONObject(data);
                    String pageName = object.optString("page");
                    if (TextUtils.isEmpty(pageName)) {
                        pageName = object.optString("pageName");
                    }

                    String pageParams = object.optString("params");

                    SqRouter sqRouter = SqRouter.createWithActivity(activity);
                    // SqRouter.buildUrl combines the page name with the raw params string, and the
                    // resulting URL is opened with the given activity.
                    result = sqRouter.openUrl(SqRouter.buildUrl(pageName, pageParams));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result) {
                    resultCode = 200;
                    resultMessage = context.getString(R.string.js_result_success);
                } else {
                    resultCode = 201;
                    resultMessage = context.getString(R.string.js_result_not_found);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return buildResult(resultCode, null, resultMessage);
    }

    /**
     * Uses the held activity, which is null after release().
     */
    public String navigation(String data) {
        return navigation(mActivity, data);
    }

    /**
     * Opens an external app scheme and reports the outcome through both the return value and the
     * page callback. A non-empty scheme that UrlSchemeUtils accepts is routed through the
     * "schemeinvoke" page; the callback then gets {"success":true} and the call returns a success
     * result. Malformed data leaves the scheme empty, so it takes the failure path: the callback
     * gets {"success":false} and the call returns the default error.
     */
    public String invokeApp(String data, final String callback) {
        String sucResultData = "";
        String failResultData = "";
        String scheme = "";
        JSONObject object = new JSONObject();
        try {
            // The same JSON object is written twice, so the success string is captured before
            // "success" is overwritten with false.
            object.put("success", true);
            sucResultData = object.toString();
            object.put("success", false);
            failResultData = object.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean success = false;

        try {
            JSONObject params = new JSONObject(data);
            scheme = JsonUtils.getDecodedString(params, "scheme");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(scheme) && UrlSchemeUtils.isSchemeValid(scheme)) {
            success = true;
        }
        final String finalScheme = scheme;
        final String finalSucResultData = sucResultData;
        final String finalFailResultData = failResultData;

        if(success) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("scheme", finalScheme);
                        SqRouter sqRouter = SqRouter.createWithActivity(mActivity);
                        // The success callback fires only after openUrl returns, and is skipped if
                        // building the scheme JSON fails.
                        sqRouter.openUrl(SqRouter.buildUrl("schemeinvoke", jsonObject.toString()));
                        if (mBrowserView != null) {
                            mBrowserView.invokeCallback(callback, finalSucResultData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return buildSuccessResult(null);
        } else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mBrowserView != null) {
                        mBrowserView.invokeCallback(callback, finalFailResultData);
                    }
                }
            });
            return buildDefaultErrorResult();
        }
    }

    /**
     * Drops both references. Runnables and listeners that run later see null and skip their work.
     */
    @Override
    public void release() {
        mActivity = null;
        mBrowserView = null;
    }

    /**
     * Finishes the host activity only when both references are still held; it always returns a
     * success result.
     */
    public String back() {
        if (mBrowserView != null && mActivity != null) {
            mActivity.finish();
        }
        return buildSuccessResult(null);
    }

    /**
     * Opens the recharge screen, using the optional from_tag from the header. When recharge
     * finishes, the page callback gets {"status": result code}, or an empty string if building the
     * JSON failed.
     */
    public void callOpenRecharge(JSONObject header, final String callback) {
        String fromTag = null;
        if (null != header) {
            fromTag = header.optString("from_tag");
        }
        RechargeManager.getInstance().openRechargeModeActivity(mActivity, fromTag, new RechargeManager.RechargeModeListener() {
            @Override
            public void onFinish(RechargeResultHolder result) {
                // The listener runs after the recharge flow ends, so the container and activity
                // may already be released or finishing.
                if (mBrowserView == null || mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                JSONObject object = null;
                try {
                    object = new JSONObject();
                    object.put("status", result.getResultCode());
                } catch (JSONException e) {
                    AppLog.errorTrace(TAG, e);
                }
                mBrowserView.invokeCallback(callback, object == null ? "" : object.toString());
            }
        });
    }

    private void checkShowTreasureWidget(JSONObject resourceInfo, Class<? extends Activity> clazz, String from) {
    }
}
