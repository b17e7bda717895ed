/*
 * Imports preset books bundled in the app's assets into the local shelf for the current user.
 * loadInlayBooks reads a comma-separated id list, then loadInlayBook handles each id. For each
 * book it parses book_info.json and writes the book record, a bookmark on the first chapter, and
 * the chapter catalog with that chapter marked downloaded. It also stores the first chapter's text
 * and a source record. Every asset path comes from the prefix "preset/inlayBook/<id>/", and the
 * static index counter gives bookmarks created in one run distinct, ordered update times.
 */
package com.norveza.common;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NumberUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.bookinfo.BookInfo2;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterCatalogBean;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.model.bean.CatalogData;
import com.norveza.model.catalog.parse.JsonCatalogParser;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.support.global.app.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内置书籍加载器
 *
 * 负责从 assets 目录中读取预装书籍数据并导入到书架中，
 * 包括书籍信息、目录、以及书签数据。
 */
public class InlayBookLoader {

    /**
     * Incremented once per saved bookmark and never reset, so it keeps growing across repeated
     * loadInlayBooks calls in one process.
     */
    private static int index = 0;
    private static String[] inlayBookIds;

    /**
     * Synchronized on the class so that two imports cannot interleave their writes or race on
     * index. Per-book results are discarded, so a book that fails to load is skipped with no
     * report.
     */
    public static synchronized void loadInlayBooks() {
        String ids = readAssetText("preset/inlayBook/inlay_book_id_list.txt");
        // Example: the text "101,202" yields two ids. If the list cannot be read, the text is
        // empty and split still returns one empty id, so the length check does not end the method
        // there.
        inlayBookIds = ids.split(",");
        if (inlayBookIds.length == 0) {
            return;
        }
        for (String bookId : inlayBookIds) {
            loadInlayBook(bookId);
        }
    }

    /**
     * Returns false when book_info.json is missing, empty or fails to parse; otherwise it writes
     * everything and returns true. The first chapter id from the info picks the bookmark chapter,
     * the catalog entry to flag and the .sqc file name.
     */
    private static boolean loadInlayBook(String bookId) {
        String basePath = "preset/inlayBook/" + bookId + "/";

        String bookInfoJson = readAssetText(basePath + "book_info.json");
        if (TextUtils.isEmpty(bookInfoJson)) {
            return false;
        }

        BookInfo2 bookInfo = parseBookInfo(bookInfoJson);
        if (bookInfo != null) {
            String firstChapterId = bookInfo.getFirstChapterId();
            saveBookInfo(bookInfo);
            saveBookmark(bookInfo, firstChapterId);
            // Example: for id 101 whose first chapter id is 5, the catalog comes from
            // preset/inlayBook/101/chapter_list.json and the content from
            // preset/inlayBook/101/5.sqc.
            saveCatalog(bookId, firstChapterId, basePath + "chapter_list.json");

            // If the .sqc asset cannot be read, an empty string is stored as the chapter content.
            String chapterContent = readAssetUtf8(basePath + firstChapterId + ".sqc");
            ChapterContentStore.saveChapterFile(
                    bookId,
                    AccountUtil.getCurrentUserId(),
                    firstChapterId,
                    chapterContent);

            BookSourceRecord.saveSource(
                    AccountUtil.getCurrentUserId(),
                    bookId,
                    "书架:预置书:b:");
            return true;
        }
        return false;
    }

    /**
     * Builds the book from the "data" object, where optString gives an empty string for absent
     * fields. firstChapter, lastChapter and tag use the throwing getters, so if any of them is
     * missing the JSONException is caught and the method returns null.
     */
    private static BookInfo2 parseBookInfo(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                BookInfo2 bookInfo = new BookInfo2();
                bookInfo.setInlayBook(true);
                bookInfo.setBookId(data.optString("bookId"));
                bookInfo.setState(data.optString("state"));
                bookInfo.setBookName(data.optString("bookName"));
                bookInfo.setImgUrl(data.optString("imgUrl"));
                bookInfo.setIntro(data.optString("intro"));
                bookInfo.setTopClass(data.optString("topClass"));
                bookInfo.setSimilar(data.optString("similar"));
                bookInfo.setAuthor(data.optString("authorName"));
                bookInfo.setChapterCount(data.optString("chapterNum"));
                bookInfo.setFormats(data.optString("formats"));

                JSONObject firstChapter = data.getJSONObject("firstChapter");
                bookInfo.setFirstChapterId(firstChapter.optString("chapterId"));

                JSONObject lastChapter = data.getJSONObject("lastChapter");
                // Read as an int, so a non-numeric chapter id becomes 0.
                bookInfo.setLastChapterId(lastChapter.optInt("chapterId"));

                JSONArray tags = data.getJSONArray("tag");
                StringBuilder sb = new StringBuilder();
                if (tags != null) {
                    int count = tags.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject tag = tags.optJSONObject(i);
                        // Each tag name is followed by a space; tags A and B give "A B ".
                        sb.append(tag.optString("tagName"));
                        sb.append(" ");
                    }
                }
                bookInfo.setTags(sb.toString());
                return bookInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps the parsed book onto a BookInfoBean for the current user and saves or updates it. Pay
     * mode falls back to -1 and chapter count to 0 when the text is not a number.
     */
    private static void saveBookInfo(BookInfo2 bookInfo) {
        if (bookInfo != null) {
            BookInfoBean bookInfoBean = new BookInfoBean();
            bookInfoBean.setUserId(AccountUtil.getCurrentUserId());
            bookInfoBean.setBookAuthorName(bookInfo.getAuthor());
            bookInfoBean.setBookId(bookInfo.getBookId());
            bookInfoBean.setBookName(bookInfo.getBookName());
            bookInfoBean.setBookType(bookInfo.getBookType());
            bookInfoBean.setBookCoverImgUrl(bookInfo.getImgUrl());
            bookInfoBean.setBookIntro(bookInfo.getIntro());
            bookInfoBean.setFormat(bookInfo.getFormats());
            bookInfoBean.setBookClass(bookInfo.getTopClass());
            bookInfoBean.setBookPayMode(NumberUtils.parseInt(bookInfo.getPayMode(), -1));

            if (!TextUtils.isEmpty(bookInfo.getPrice())) {
                float price = Float.parseFloat(bookInfo.getPrice());
                bookInfoBean.setBookPrice(price);
            }

            if (bookInfo.getState() != null) {
                bookInfoBean.setBookStatus(bookInfo.getState());
            }

            // The chapter count becomes the bean's max oid, for example "120" becomes 120.
            int chapterCount = NumberUtils.parseInt(bookInfo.getChapterCount(), 0);
            bookInfoBean.setBookMaxOid(chapterCount);
            bookInfoBean.setUpdateCatalog(1);
            bookInfoBean.setSourceType(1);
            bookInfoBean.setBookHistoryState(0);
            bookInfoBean.setBuyCheckboxSelectState(1);

            BookInfoProvider.getInstance().saveOrUpdateBookInfo(bookInfoBean);
        }
    }

    /**
     * index is bumped before the bookmark is built. The first book in a run gets the current time
     * value plus 1, the second plus 2, so update times differ even within the same second.
     */
    private static void saveBookmark(BookInfo2 bookInfo, String chapterId) {
        index++;
        BookMarkInfo bookMarkInfo = new BookMarkInfo();
        bookMarkInfo.setBookType(9);
        bookMarkInfo.setInlayBook(1);
        bookMarkInfo.setBookName(bookInfo.getBookName());
        bookMarkInfo.setSourceId(null);
        bookMarkInfo.setBookId(bookInfo.getBookId());
        bookMarkInfo.setChapterId(chapterId);
        bookMarkInfo.setFormat(bookInfo.getFormats());
        bookMarkInfo.setBookClass(bookInfo.getTopClass());
        // Concatenating with an empty string makes the chapter id the chapter name, and a null id
        // becomes the text "null".
        bookMarkInfo.setChapterName("" + chapterId);
        bookMarkInfo.setPayMode(bookInfo.getPayMode());
        bookMarkInfo.setUserId(AccountUtil.getCurrentUserId());
        bookMarkInfo.setBookCoverImgUrl(bookInfo.getImgUrl());
        bookMarkInfo.setUpdateTime(CommonUtils.currentTimeSeconds() + index);

        BookMarkInfoManager.getInstance()
                .saveBookMark2(bookMarkInfo, false, 1);
    }

    /**
     * Parses the bundled catalog and marks only the first chapter whose id matches as download
     * state 1. It then saves the whole list for the current user.
     */
    private static void saveCatalog(String bookId, String chapterId, String catalogPath) {
        InputStream is = null;
        try {
            is = AppContextHolder.getApplication()
                    .getAssets()
                    .open(catalogPath);

            JsonCatalogParser parser = new JsonCatalogParser(bookId, null, AccountUtil.getCurrentUserId());

            CatalogData catalogData = (CatalogData) parser.parse(is);
            if (catalogData != null) {
                List<ChapterCatalogBean> chapterList = catalogData.getChapterList();
                if (chapterList != null && !chapterList.isEmpty()) {
                    int count = chapterList.size();
                    for (int i = 0; i < count; i++) {
                        ChapterCatalogBean chapter = chapterList.get(i);
                        if (chapterId.equals(chapter.getChapterId())) {
                            chapterList.get(i).setDownloadState(1);
                            break;
                        }
                    }
                }
                // Runs whenever the parser returned a catalog, even if its chapter list is null or
                // empty.
                BookCatalogDataHelper.getInstance().saveOrUpdateCatalog(
                        AccountUtil.getCurrentUserId(),
                        bookId,
                        null,
                        chapterList,
                        true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream whether parsing succeeded or threw.
            CommonUtils.closeQuietly(is);
        }
    }

    /**
     * Returns the whole asset as text, or an empty string if it cannot be opened or read. Callers
     * treat the empty string as missing.
     */
    private static String readAssetText(String assetPath) {
        try {
            InputStream is = AppContextHolder.getApplication()
                    .getAssets()
                    .open(assetPath);
            return CommonUtils.readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the asset in one read sized by available(), then decodes the bytes as UTF-8. Any
     * exception leaves the result as an empty string.
     */
    private static String readAssetUtf8(String assetPath) {
        String content = "";
        try {
            InputStream in = AppContextHolder.getApplication().getResources().getAssets().open(assetPath);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            content = new String(buffer, 0, buffer.length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
