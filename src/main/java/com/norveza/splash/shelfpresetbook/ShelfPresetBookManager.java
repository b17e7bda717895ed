/*
 * Fetches a list of preset books from the shelf render endpoint once for a new install and saves
 * them as bookmarks in the bookshelf database. requestPresetBooks first asks
 * shouldRequestPresetBooks, which combines the previous-version and new-version-tip prefs with the
 * "tips"/"shelfPresetBooks" flag. It then posts the request, and on success addToShelf turns the
 * response into bookmarks through toBookMarks and saves each one not already stored. markTipShown
 * sets that flag right after dispatch without waiting for the callback, so later calls return
 * early whatever the response. Debug builds show toasts for empty data and network errors.
 */
package com.norveza.splash.shelfpresetbook;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.AppPrefs;
import com.norveza.controller.network.typedcallback.TypedCallback;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.controller.network.response.HttpException;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.splash.shelfpresetbook.bean.LiteNewShelfPresetBook;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ShelfPresetBookManager {

    /**
     * Server URL array for the "aggregate" service plus the shelf render path, which
     * NetFacade.createTaskFromUrls takes as a whole.
     */
    private static final String[] apiPath = AppConfigManager.getServerUrls("aggregate", "/jsan/render/render/page/shelf");

    private static ShelfPresetBookManager instance;


    private ShelfPresetBookManager() {

    }

    /**
     * Lazily creates the single instance, rechecking inside the class lock so two threads racing
     * past the first null check build only one.
     */
    public static ShelfPresetBookManager getInstance() {
        if (instance == null) {
            synchronized (ShelfPresetBookManager.class) {
                if (instance == null) {
                    instance = new ShelfPresetBookManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the same "tips"/"shelfPresetBooks" key that isTipShown reads, so after this
     * shouldRequestPresetBooks returns false.
     */
    public void markTipShown() {
        SharedPrefsUtils.putBoolean("tips", "shelfPresetBooks",
                true);
    }

    /**
     * Defaults to false when the key is absent, so a fresh install reads "not shown".
     */
    private boolean isTipShown() {
        return SharedPrefsUtils.getBoolean2("tips", "shelfPresetBooks",
                false);
    }

    //新装用户，只请求一次，然后把数据存到书架数据库
    public void requestPresetBooks() {
        if (!shouldRequestPresetBooks()) {
            return;
        }

        // Builds {"resources":{"LiteNewShelfPresetBooks":{}}} and sends it as the "params" header
        // string rather than as a body.
        JSONObject params = new JSONObject();
        JSONObject resources = new JSONObject();
        resources.put("LiteNewShelfPresetBooks", new JSONObject());
        params.put("resources", resources);

        ((PostRequest) NetFacade.createTaskFromUrls(apiPath)
                .setRetryCount(1)
                .addHeaderLegacy("params", params.toJSONString())).dispatch(new TypedCallback<LiteNewShelfPresetBook>() {
            @Override
            public void onSuccess(HttpResult<LiteNewShelfPresetBook> result) {
                // The null checks and their toasts run only in debug builds.
                if (AppConfig.DEBUG) {
                    if (result == null) {
                        ToastHelper.showShortToast("数据异常: result为空");
                        return;
                    } else if (result.getData() == null) {
                        ToastHelper.showShortToast("数据异常: result.getData()为空 " + result.getOriginJson());
                        return;
                    }
                }
                LiteNewShelfPresetBook book = result.getData();
                addToShelf(book);
            }

            @Override
            public void onFailure(HttpException e) {
                if (AppConfig.DEBUG) {
                    ToastHelper.showShortToast("netError: " + e.getMessage());
                }
            }
        });

        // Runs as soon as the request is dispatched, before either callback, so this method asks
        // the server at most once per install.
        markTipShown();
    }

    private void addToShelf(LiteNewShelfPresetBook book) {
        List<BookMarkInfo> markInfo = toBookMarks(book);
        if (markInfo.size() > 0) {
            for (BookMarkInfo info : markInfo) {
                // Looks up an existing bookmark by book id with 0 as the second argument; only
                // books with no match are saved, so repeated runs do not duplicate shelf entries.
                BookMarkInfo temp = BookMarkInfoManager.getInstance().getBookMarkInfo2(info.getBookId(), 0);
                if (temp == null) {   //过滤掉已经存在的
                    BookMarkInfoManager.getInstance().saveBookMark2(info, true, 1);
                }
            }
            if (AppConfig.DEBUG) {
                // The count is every converted book, including ones skipped above because they
                // already existed.
                ToastHelper.showShortToast("预置书获取成功： " + markInfo.size() + "条数据");
            }
        }else {
            if (AppConfig.DEBUG) {
                ToastHelper.showShortToast("数据异常: markInfo为空： " + JSON.toJSONString(book));
            }
        }
    }

    /**
     * Returns an empty list when the book, its wrapper or its book list is null or empty;
     * otherwise builds one BookMarkInfo per bean, in server order.
     */
    private List<BookMarkInfo> toBookMarks(LiteNewShelfPresetBook book) {
        List<BookMarkInfo> markInfoList = new ArrayList<>();

        if (book == null || book.getLiteNewShelfPresetBooks() == null) {
            return markInfoList;
        }

        List<LiteNewShelfPresetBook.LiteNewShelfPresetBooksBean.BooksBean> beans = book.getLiteNewShelfPresetBooks().getBooks();
        if (beans == null || beans.size() <= 0) {
            return markInfoList;
        }

        for (LiteNewShelfPresetBook.LiteNewShelfPresetBooksBean.BooksBean bean : beans) {
            BookMarkInfo info = new BookMarkInfo();
            // The id and formats are turned into strings with String.valueOf to fit the bookmark
            // fields.
            info.setBookId(String.valueOf(bean.getBookId()));
            info.setBookName(bean.getBookName());
            info.setBookCoverImgUrl(bean.getImgUrl());
            info.setAuthor(bean.getAuthorName());
            info.setUserId(AccountUtil.getCurrentUserId());
            info.setBookClass(bean.getTopClass());
            info.setFormat(String.valueOf(bean.getFormats()));
            // Times are stored in seconds, e.g. 12345678 ms becomes 12345; the two clock reads are
            // separate, so add and update times can differ by one.
            info.setAddTime(System.currentTimeMillis() / 1000);
            info.setUpdateTime(System.currentTimeMillis() / 1000);
            // Type 9 together with inlay flag 1 marks the entry as a preset book.
            info.setBookType(9);   //预置书
            info.setInlayBook(1);
            markInfoList.add(info);
        }

        return markInfoList;
    }

    /**
     * 是否保存预置书
     */
    private boolean shouldRequestPresetBooks() {
        // Returns true only when the previous version is empty, the preset flag is unset and the
        // new-version tip has not been shown; any other case skips the request.
        if (AppPrefs.isPreVersionEmpty()) {
            //只展示一次
            if (isTipShown()) {
                return false;
            }

            //如果之前弹过新版本弹窗，就不重复弹
            return !AppPrefs.isNewVersionTipShown();
        } else {
            return false;
        }
    }
}
