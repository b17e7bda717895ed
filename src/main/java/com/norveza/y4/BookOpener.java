/*
 * Opens books in the reader from several entry points: a stored bookmark, a local file path, a
 * JSON description, book metadata, or first-start config. Each path finds or builds a BookMarkInfo
 * and calls the openBook overloads. The core overload turns the bookmark into a ReadBookInfo
 * through ReadBookInfoCreator and hands it to launchReader. Through PermissionRequester,
 * launchReader finishes other readers for the same book, puts the ReadBookInfo and the auto-add
 * flag in CacheHelper and starts NorvezaReaderActivity. dispatchBookOpen sends a bookmark to a
 * share dialog, a listen-book page, an offline page or the reader.
 */
package com.norveza.y4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.account2.AccountUtil;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookcoverweb.ReadFromCoverLauncher;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.cache.CacheHelper;
import com.norveza.common.PlaceIdProtector;
import com.norveza.common.UrlConstants;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.api.ui.ShareUiHandler;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.home.MainActivity;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.reader.NorvezaReaderActivity;
import com.norveza.reader.ReadBookInfoCreator;
import com.norveza.router.PageUrls;
import com.norveza.router.SqRouter;
import com.norveza.security.SecurityHelper;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.storage.StoragePaths;
import com.norveza.y4.common.file.ReaderUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOpener {

    /**
     * Same as the core overload with autoAddMark false.
     */
    public static void openBook(Activity act, BookMarkInfo bookMarkInfo,
                                int requestCode, Object privilegeInfo, boolean firstShowTitlePage) {
        openBook(act, bookMarkInfo, requestCode, privilegeInfo, firstShowTitlePage, false);
    }

    /**
     * Every other openBook overload ends here; it changes the passed bookmark in place before
     * building the reader data.
     */
    public static void openBook(final Activity act, final BookMarkInfo bookMarkInfo,
                                final int requestCode, final Object privilegeInfo,
                                boolean firstShowTitlePage, final boolean autoAddMark) {
        // A percent of -1 is reset to 0 and keeps the caller's firstShowTitlePage. Any other
        // percent forces it to false, so a book at 0.35 opens without the title page.
        if (bookMarkInfo.getPercent() == -1) {
            bookMarkInfo.setPercent(0);
        } else {
            firstShowTitlePage = false;
        }
        // When create returns null, only the toast shows and no reader starts.
        final ReadBookInfo readBookInfo = ReadBookInfoCreator.create(
                bookMarkInfo, privilegeInfo, firstShowTitlePage);
        if (readBookInfo != null) {
            launchReader(act, readBookInfo, requestCode, autoAddMark);
        } else {
            ToastHelper.showShortToast("无法获取书籍信息");
        }
    }

    /**
     * Finishes every NorvezaReaderActivity in the stack whose book id equals bookId. An empty id
     * does nothing, and readers for other books stay open.
     */
    private static void closeReaderActivities(String bookId) {
        if(TextUtils.isEmpty(bookId)){
            return;
        }
        Activity[] activityStacks = ActivityStack.getActivityStack();
        if(activityStacks != null && activityStacks.length > 0){
            for(Activity a : activityStacks){
                if(a instanceof NorvezaReaderActivity
                        && TextUtils.equals(((NorvezaReaderActivity) a).getBookId(),bookId)){
                    a.finish();
                }
            }
        }
    }

    private static void launchReader(final Activity act,
                                     final ReadBookInfo readBookInfo, final int requestCode,final boolean autoAddMark) {
        // The launch logic runs inside this runnable, which goes to PermissionRequester together
        // with a flag that is true when the book's file path is outside app storage.
        PermissionRequester.requestPermissions(act, new Runnable() {
            @Override
            public void run() {
                // When the top activity is already a reader for this book, nothing starts, so a
                // repeated open does not stack a second reader.
                Activity topActivity = ActivityStack.getTopActivity();
                if(topActivity instanceof NorvezaReaderActivity
                        && TextUtils.equals(((NorvezaReaderActivity) topActivity).getBookId(),readBookInfo.getBookId())){
                    return;
                }

                // Readers for the same book lower in the stack are finished before the new one
                // starts.
                closeReaderActivities(readBookInfo.getBookId());
                Intent intent = new Intent();
                intent.setClass(act, NorvezaReaderActivity.class);
                // The reader's data travels through CacheHelper under these two keys, not as
                // Intent extras; the intent carries only the target class.
                CacheHelper.putObject("read_book_info",
                        readBookInfo);
                CacheHelper.putObject("auto_add_mark",
                        autoAddMark);
                // A request code of -1 means no result is wanted; any other code starts the reader
                // for a result, so the calling activity receives it.
                if (requestCode != -1) {
                    act.startActivityForResult(intent, requestCode);
                } else {
                    act.startActivity(intent);
                }
                // The transition is set after the start call.
                ActivityLauncher.setPushRightTransition();
            }
        },!StoragePaths.isInAppStorage(readBookInfo.getFilePath()));
    }

    /**
     * Passes firstShowTitlePage true, though the percent rule in the core overload can still turn
     * it off.
     */
    public static void openBook(Activity act, BookMarkInfo bookMarkInfo,
                                int requestCode, Object privilegeInfo) {
        openBook(act, bookMarkInfo, requestCode, privilegeInfo, true);
    }

    /**
     * Opens without privilege info.
     */
    public static void openBook(Activity act, BookMarkInfo bookMarkInfo,
                                int requestCode, boolean firstShowTitlePage) {
        openBook(act, bookMarkInfo, requestCode, null, firstShowTitlePage);
    }

    public static void openBook(Activity act, BookMarkInfo bookMarkInfo,
                                int requestCode, boolean firstShowTitlePage,boolean autoAddMark) {
        openBook(act, bookMarkInfo, requestCode, null, firstShowTitlePage,autoAddMark);
    }

    /**
     * Shortest form: no privilege info, and the title page is on unless the percent rule turns it
     * off.
     */
    public static void openBook(Activity act, BookMarkInfo bookMarkInfo,
                                int requestCode) {
        openBook(act, bookMarkInfo, requestCode, null);
    }


    /**
     * Opens a local file. A bookmark already stored for the path is used as is; otherwise a new
     * type 4 bookmark is built from the file extension.
     */
    public static void enterBookByPath(Activity act, String path, int requestCode) {
        // An empty or null path returns without any feedback.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BookMarkInfo info = BookMarkInfoManager.getInstance().getBookMarkByPath(
                path);
        AppLog.debug("EnterBookContent", "info is null=" + (info == null));
        if (info != null) {
            AppLog.debug("EnterBookContent", "getFilePath=" + info.getFilePath() + " ,getBookByte=" + info.getBookReadByte()
                    + " ,getBookType=" + info.getBookType());
            openBook(act, info, requestCode);
        } else {
            info = new BookMarkInfo();
            info.setFilePath(path);
            info.setBookType(4);
            // Extensions are matched after trimming and lower-casing, so " Novel.TXT" counts as
            // .txt.
            if (info.getFilePath().trim().toLowerCase().endsWith(".txt")) {
                // txt图书，没有在书架上就拼名
                info.setBookName(FileUtils2.getFileName(path, ".txt"));
                info.setBookReadByte(0);
                // A percent of 0 is not -1, so the core openBook turns the title page off for
                // these files.
                info.setPercent(0f);
            } else if (info.getFilePath().trim().toLowerCase().endsWith(".epub")) {
                info.setBookReadByte(0);
                info.setBookTotalByte(1);
            } else if (info.getFilePath().trim().toLowerCase().endsWith(".umd")) {
                info.setBookTotalByte(0);
            } else if (info.getFilePath().trim().toLowerCase().endsWith(".sqd.zip")) {
                info.setBookReadByte(0);
                info.setBookTotalByte(1);
            } else {
                // Any other extension is only logged, and nothing opens.
                AppLog.debug("EnterBookContent", "the file type is not txt,epub,umd");
                return;
            }
            AppLog.debug("EnterBookContent", "info =" + info);
            openBook(act, info, requestCode);
        }

    }

    /**
     * Builds or reuses a bookmark from a JSON description and opens it with no request code; every
     * string field is read through JsonUtils.getDecodedString.
     */
    public static void openBookFromJson(Activity act, String bookInfos) {
        if (TextUtils.isEmpty(bookInfos)) return;
        JSONObject json = null;
        try {
            json = new JSONObject(bookInfos);
            String bookId = JsonUtils.getDecodedString(json, "bookId");
            String readType = JsonUtils.getDecodedString(json, "readType");

            int bookType = 0;
            try {
                // A missing or non-numeric readType leaves bookType at 0; the stack trace prints
                // only in debug builds.
                bookType = Integer.parseInt(readType);
            } catch (NumberFormatException e) {
                if (com.norveza.support.global.app.AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
            String filePath = JsonUtils
                    .getDecodedString(json, "filePath");
            // At least a book id or a file path is needed; with neither, nothing opens.
            if (TextUtils.isEmpty(bookId) && TextUtils.isEmpty(filePath)) {
                return;
            }
            String bookName = JsonUtils.getDecodedString(json, "bookName");
            String firstCid = JsonUtils.getDecodedString(json, "firstCid");
            // -1 means not given; only values of 0 or more are applied further down.
            int catalogIndex = json.optInt("catalogIndex", -1);
            String cid = JsonUtils.getDecodedString(json, "cId");
            String cName = JsonUtils.getDecodedString(json, "cName");
            String imageUrl = JsonUtils.getDecodedString(json, "imageUrl");
            String readMark = JsonUtils.getDecodedString(json, "readMark");
            String authorName = JsonUtils.getDecodedString(json, "authorName");
            String monthlyFlag = json.optString("monthly_flag");
            String formats = JsonUtils.getDecodedString(json, "formats");
            // The title page defaults to on when the key is absent.
            boolean firstShowTitlePage = json.optBoolean("firstShowTitlePage", true);
            int offsetType = json.optInt("offsetType");
            int bookReadByte = json.optInt("offset");
            // Falls back to the string "-1" when absent and is passed to setPercent as a string.
            String percent = json.optString("percent", String.valueOf(-1));
            long lastUpdate = json.optLong("lastUpdate");
            boolean autoAddMark = json.optBoolean("autoAddMark");
            BookMarkInfo info = null;
            // A lookup by id wins over a lookup by path, and the id lookup uses the bookType
            // parsed above.
            if (!TextUtils.isEmpty(bookId)) {
                info = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, bookType);
            } else if (!TextUtils.isEmpty(filePath)) {
                info = BookMarkInfoManager.getInstance().getBookMarkByPath(filePath);
            }
            String topClass;
            // A stored bookmark whose type is not 4, 9 or 13 is dropped, but its book class is
            // kept as topClass; for types 4, 9 and 13, topClass starts empty.
            if (info != null && (info.getBookType() != 9 && info.getBookType() != 13 && info.getBookType() != 4)) {
                topClass = info.getBookClass();
                info = null;
            } else {
                topClass = "";
            }
            // topClass falls back in order: the dropped bookmark's class, then the JSON
            // "topClass", then "502".
            if (TextUtils.isEmpty(topClass)) {
                topClass = JsonUtils.getDecodedString(json, "topClass");
            }
            if (TextUtils.isEmpty(topClass)) {
                topClass = "502";
            }
            String discount = null;
            // A type 13 bookmark is also replaced, and only its discount carries over, so only
            // stored bookmarks of type 4 or 9 reach the open call unchanged.
            if (info != null && info.getBookType() == 13) {
                discount = info.getDiscount();
                info = null;
            }
            if (info == null) {
                // A new bookmark is always type 9 and takes its fields from the JSON; its chapter
                // is cId, or firstCid when cId is empty.
                info = new BookMarkInfo();
                info.setUserId(AccountUtil.getCurrentUserId());
                info.setBookId(bookId);
                info.setFormat(formats);
                info.setBookType(9);
                info.setBookClass(topClass);
                info.setUpdateTime(lastUpdate);
                info.setChapterId(TextUtils.isEmpty(cid) ? firstCid : cid);
                info.setBookName(bookName);
                info.setBookCoverImgUrl(imageUrl);
                info.setDiscount(discount);
                info.setAuthor(authorName);
                info.setMonthlyFlag(monthlyFlag);
                info.setOffsetType(String.valueOf(offsetType));
                info.setBookReadByte(bookReadByte);
                info.setPercent(percent);
            } else {
                // A kept bookmark gains the monthly flag only when it has none and the JSON has
                // one; its other stored fields stay as they are.
                if (TextUtils.isEmpty(info.getMonthlyFlag()) && !TextUtils.isEmpty(monthlyFlag)) {
                    info.setMonthlyFlag(monthlyFlag);
                }
            }
            // For a "web" read mark, a non-empty cId replaces the chapter on new and stored
            // bookmarks alike.
            if("web".equals(readMark) && !TextUtils.isEmpty(cid)){
                info.setChapterId(cid);
                info.setChapterName(cName);
            }
            if (catalogIndex >= 0) {
                info.setCatalogIndex(catalogIndex);
            }
            // Privilege info is looked up by the final bookmark's id. Both branches pass request
            // code -1 and the JSON's title-page and auto-add flags, and differ only in whether
            // privilege info is passed.
            PrivilegeInfo privilegeInfo = PrivilegeInfo
                    .getPrivilegeInfo(info.getBookId());
            if (privilegeInfo != null) {
                openBook(act, info, -1, privilegeInfo, firstShowTitlePage, autoAddMark);
            } else {
                openBook(act, info, -1, firstShowTitlePage, autoAddMark);
            }
        } catch (JSONException e) {
            // A parse error is only printed, and nothing opens.
            e.printStackTrace();
        }
    }


    public static void openBookByMeta(final Activity activity, final String bookId, final String classId, final String bookName, final String authorName){
        // Same as openBookWithMeta with an empty format.
        openBookWithMeta(activity, bookId, "", classId, bookName, authorName);
    }

    public static void openBookWithMeta(final Activity activity, final String bookId, final String format,
                                        final String classId, final String bookName, final String authorName) {
        // Looks first on the shelf (type 0 lookup), then in read history, and only then builds a
        // new type 9 bookmark from the arguments.
        BookMarkInfo bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, 0);
        if (bookMarkInfo == null) {
            bookMarkInfo = ReadHistoryManager.getInstance().getBookMarkByBookId(bookId);
        }

        if (bookMarkInfo == null) {
            bookMarkInfo = new BookMarkInfo();
            bookMarkInfo.setBookType(9);
            bookMarkInfo.setBookClass(classId);
            bookMarkInfo.setFormat(format);
            bookMarkInfo.setBookId(bookId);
            bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
            bookMarkInfo.setBookName(bookName);
            bookMarkInfo.setAuthor(authorName);
        } else {
            // An existing bookmark gets its class and format overwritten by the arguments, even
            // when they are empty.
            bookMarkInfo.setBookClass(classId);
            bookMarkInfo.setFormat(format);
        }

        // bookInfo 可能从书架或阅读历史获得，需判断类型
        dispatchBookOpen(activity, bookMarkInfo);
    }



    public static void openBookOrCoverPage(final Activity activity, final String requestContent, final String bookId, final String bookName) {
        // With a synced bookmark for bookId, the reader opens directly with no request code;
        // otherwise the cover launcher opens it from the id and name.
        BookMarkInfo bookReadInfo = BookMarkSyncManager.findBookMark(bookId);
        if (bookReadInfo != null) {
            BookOpener.openBook(activity, bookReadInfo, -1);
        } else {
            ReadFromCoverLauncher.openReader(activity, bookId, bookName);
        }
    }

    /**
     * Builds reader data without launching anything. The value of getBookCover serves as the book
     * id, and getCurrency as the file path of a new bookmark.
     */
    public static ReadBookInfo buildReadBookInfo(Context context, BookInfo2 bookInfo, String userId, String format,
                                                 int offsetType, final int bookReadByte) {
        BookMarkInfo bookReadInfo = BookMarkSyncManager.findBookMark(bookInfo.getBookCover());
        if (bookReadInfo == null) {
            bookReadInfo = new BookMarkInfo();
            bookReadInfo.setUserId(userId);
            bookReadInfo.setBookId(bookInfo.getBookCover());
            // Type 4 when ReaderUtils.isLocalBook is true, otherwise 9.
            bookReadInfo.setBookType(ReaderUtils.isLocalBook(bookInfo) ? 4 : 9);
            bookReadInfo.setFilePath(bookInfo.getCurrency());
            int subType = bookInfo.getBookSubType();
            // The class comes from the sub-type, checked in order: "667", then "503", with "502"
            // as the fallback.
            if (ReaderUtils.isBookType1(subType)) {
                bookReadInfo.setBookClass("667");
            } else if (ReaderUtils.isBookType5(subType)) {
                bookReadInfo.setBookClass("503");
            } else {
                bookReadInfo.setBookClass("502");
            }
            bookReadInfo.setBookName(bookInfo.getBookName());
            bookReadInfo.setBookCoverImgUrl(bookInfo.getImageUrl());
            bookReadInfo.setAuthor(bookInfo.getBookAuthor());
            bookReadInfo.setMonthlyFlag(bookInfo.isVipBook() ? "1" : "0");
        }
        // These four fields are written even on an existing bookmark, so the caller's chapter,
        // offset and format replace the stored ones.
        bookReadInfo.setChapterId(bookInfo.getCurrentChapter().getCid());
        bookReadInfo.setOffsetType(String.valueOf(offsetType));
        bookReadInfo.setBookReadByte(bookReadByte);
        bookReadInfo.setFormat(format);

        // No privilege info, and the title page is off.
        return ReadBookInfoCreator.create(bookReadInfo, null, false);
    }

    /**
     * Opens a startup book from the given JSON or, when that is empty, from the first-start values
     * in AppConfig. Returns false when no book id is found or the JSON fails to parse.
     */
    public static boolean openFirstStartBook(Activity activity, String bookInfos) {
        String bookId = "";
        String bookName = "";
        boolean autoAddSource;
        String params = null;
        if (TextUtils.isEmpty(bookInfos)) {
            bookId = AppConfig.getString("app_first_start_data_bookid", "");
            bookName = AppConfig.getString("app_first_start_data_bookname", "");
            // The stored name is decoded only when it is non-empty.
            if (!TextUtils.isEmpty(bookName)) {
                bookName = SecurityHelper.decode(bookName);
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("bookId", bookId);
                jsonObject.put("bookName", bookName);
                jsonObject.put("formats", AppConfig.getString("app_first_start_data_formats", ""));
                jsonObject.put("topClass", AppConfig.getString("app_first_start_data_topclass", ""));
                // The config path always turns the title page off and auto-add on.
                jsonObject.put("firstShowTitlePage", false);
                jsonObject.put("autoAddMark", true);
                params = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            // The handled flag is set once the config data is read, before the id check, so an
            // empty configured id still sets it.
            SharedPrefsUtils.putBoolean("", "key_has_handle_appstart_data", true);
            // The config path always records a source; the JSON path records one only when
            // autoAddMark is true.
            autoAddSource = true;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(bookInfos);
                bookId = jsonObject.optString("bookId");
                autoAddSource = jsonObject.optBoolean("autoAddMark");
                params = bookInfos;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        // An empty id returns false before the main screen is started.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        // The bookshelf tab is started first, and the reader launch below follows it.
        MainActivity.startWithTab(activity, "tag_bookshelf");
        String source = AppConfig.getString("app_first_start_data_source", "");
        if (autoAddSource) {
            // A source key built from the place id is saved for this user and this book.
            String firstShowSourceKey = BookSourceRecord.createRid("feed:" + PlaceIdProtector.getPlaceId() + ":", "p:");
            BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), bookId, firstShowSourceKey);
        }
        // true is returned once this call is made, whether or not a reader actually starts.
        BookOpener.openBookFromJson(activity, params);
        // The tracked event carries the configured source value, which is read on the JSON path as
        // well.
        TrackerManager.TrackerEvent event = new TrackerManager.OtherEvent();
        event
                .setPageId("page_book_shelf")
                .setSpmCnt(TrackerIds.SPM_CNT_BOOK_SHELF)
                .setActionId("virtual_launch_from_adv")
                .prepare()
                .setBookId(bookId)
                .putParam("source", source);
        TrackerManager.getInstance().track(event);
        return true;
    }

    public static void dispatchBookOpen(Activity activity, BookMarkInfo bookInfo) {
        // A null activity or bookmark does nothing.
        if (activity == null || bookInfo == null) {
            return;
        }
        // A percent of 0 or below becomes -1. On the reader path, the core openBook then resets it
        // to 0 and keeps the title page on, as passed by the four-argument overload.
        if (bookInfo.getPercent() <= 0) {
            bookInfo.setPercent(-1);
        }
        int bookType = bookInfo.getBookType();
        // A convert state of 0 shows a toast and opens an offline page in the browser, built from
        // the name and author, instead of any reader.
        if(bookInfo.getConvertState() == 0){
            ToastHelper.showShortToast("抱歉，书籍已下架");
            String url = UrlConstants.getOfflinePageUrl(bookInfo.getBookName(), bookInfo.getAuthor());
            BrowserActivity.open(activity, new BrowserParams(bookInfo.getBookName(), url));
            return;
        }

        // Read type 1 is split by biz type: 1 shows the share dialog, 0 opens the listen-book
        // page, and any other value does nothing.
        if (bookInfo.getReadType() == 1) {
            if (bookInfo.getBizType() == 1) {
                // 音频书籍
                final ReadBookInfo book = ReadBookInfoCreator.create(bookInfo, null, false);
                if (book != null) {
                    book.setCurrentChapterIndex(bookInfo.getChapterIndex());
                    ServiceManager.getService(ShareUiHandler.class).showShareDialog(activity,
                            book, -1);
                }
            } else if (bookInfo.getBizType() == 0) {
                // 文字书籍听书
                String formatStr = bookInfo.getFormat();
                // Defaults to 1, so an empty or non-numeric format is sent as "1".
                int format = 1;
                try {
                    format = Integer.parseInt(formatStr);
                } catch (NumberFormatException e) {
                    if (com.norveza.support.global.app.AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // The bookmark's position and metadata are wrapped under "listenBookData" and
                // turned into a router URL; a JSON error prints only in debug builds.
                try {
                    JSONObject json = new JSONObject();
                    json.put("bookId", bookInfo.getBookId());
                    json.put("bookName", bookInfo.getBookName());
                    json.put("cId", bookInfo.getChapterId());
                    json.put("formats", String.valueOf(format));
                    json.put("offsetType", bookInfo.getOffsetType());
                    json.put("offset", bookInfo.getBookReadByte());
                    json.put("type", 0);
                    json.put("topClass", bookInfo.getBookClass());
                    json.put("percent", bookInfo.getPercent());
                    json.put("imageUrl", bookInfo.getBookCoverImgUrl());
                    JSONObject params = new JSONObject();
                    params.put("listenBookData", json);
                    SqRouter.createWithActivity(activity).openUrl(PageUrls.buildListenBookUrl(params));
                } catch (JSONException e) {
                    if (com.norveza.support.global.app.AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Other read types reach the reader only for book types 4, 9 and 13; any other type is
            // ignored with no feedback.
            if ((4 == bookType ||
                    9 == bookType ||
                    13 == bookType
            )) {
                // Privilege info for the book, when it exists, is passed to the reader.
                PrivilegeInfo privilegeInfo = PrivilegeInfo.getPrivilegeInfo(bookInfo.getBookId());
                // Opens with request code 1001, so the result comes back to the given activity.
                BookOpener.openBook(activity, bookInfo, 1001, privilegeInfo);
            }
        }
    }

}
