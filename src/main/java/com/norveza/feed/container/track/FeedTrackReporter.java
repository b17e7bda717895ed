/*
 * Builds analytics events for the feed container and the search result page and hands each one to
 * the shared TrackerManager instance. There is no state, so each call stands alone. Exposure
 * methods fill a TrackerManager.ExposeEvent, and click and action methods fill a CtrlEvent; each
 * event gets the page id, which also serves as the spm cnt, plus a fixed action id and fixed
 * parameter keys. Feed methods drop the event silently when pageId or pageKey is empty, or when
 * the book, banner or tab passed in is null; search result methods check only pageId.
 */
package com.norveza.feed.container.track;

import android.text.TextUtils;

import com.norveza.analytics.TrackerManager;
import com.norveza.feed.container.model.Books;
import com.norveza.feed.container.model.LiteBookshopBanner;
import com.norveza.feed.container.model.TitleBar;

import java.util.Map;

public class FeedTrackReporter {

    /**
     * Reports a whole page being shown. TextUtils.isEmpty is true for both null and "", so either
     * missing key ends the call before any event is built.
     */
    public static void trackPageExpose(String pageId, String pageKey, Map<String, String> extraPara) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        // The page id fills both the page id and the spm cnt, so the two are equal on every event
        // this class builds.
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("main_tab_page_expose")
                .putParam("page_key", pageKey);
        // Extra entries are added after the fixed page_key, and only when the map is non-null and
        // non-empty, so an empty map and null behave the same.
        if (extraPara != null && extraPara.size() > 0) {
            exposeEvent.putAll(extraPara);
        }
        // The tracker is looked up through getInstance on every call rather than held in a field.
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * Reports a module being shown. moduleId and moduleName are not checked, so empty or null
     * values are forwarded as they come, and this method takes no map of extra parameters.
     */
    public static void trackModuleExpose(String pageId, String pageKey,
                                         String moduleId, String moduleName) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("module_expose")
                .putParam("page_key", pageKey)
                .putParam("module_id", moduleId)
                .putParam("module_name", moduleName);
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * Reports one book in a module. The long book id is written as text, so 12345 becomes "12345"
     * and an unset id becomes "0". bookIndex is converted the same way, so 3 becomes "3", with no
     * bounds check. The book's rid is sent under the key rid_id.
     */
    public static void trackBookExpose(String pageId, String pageKey,
                                       String moduleId, String moduleName,
                                       String subModuleName, int bookIndex, Books book,
                                       Map<String, String> extraPara) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        // This check comes after the page checks and before any book getter runs, so a null book
        // never reaches getBookId.
        if (book == null) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("book_expose")
                .putParam("page_key", pageKey)
                .putParam("module_id", moduleId)
                .putParam("module_name", moduleName)
                .putParam("sub_module_name", subModuleName)
                .putParam("book_id", String.valueOf(book.getBookId()))
                .putParam("rid_id", book.getRid())
                .putParam("rid_type", book.getRidType())
                .putParam("book_index", String.valueOf(bookIndex));

        if (extraPara != null && extraPara.size() > 0) {
            exposeEvent.putAll(extraPara);
        }

        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * Sends the same keys as trackBookExpose, but as a CtrlEvent with the action book_clk. A
     * change to the parameters of one should be made in the other too, so that exposures and
     * clicks for a book still line up.
     */
    public static void trackBookClick(String pageId, String pageKey,
                                      String moduleId, String moduleName,
                                      String subModuleName, int bookIndex, Books book,
                                      Map<String, String> extraPara) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        if (book == null) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("book_clk")
                .putParam("page_key", pageKey)
                .putParam("module_id", moduleId)
                .putParam("module_name", moduleName)
                .putParam("sub_module_name", subModuleName)
                .putParam("book_id", String.valueOf(book.getBookId()))
                .putParam("rid_id", book.getRid())
                .putParam("rid_type", book.getRidType())
                .putParam("book_index", String.valueOf(bookIndex));
        if (extraPara != null && extraPara.size() > 0) {
            ctrlEvent.putAll(extraPara);
        }
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Reports one banner being shown, and a null banner ends the call. The banner's scheme is sent
     * under the key schema, not scheme.
     */
    public static void trackBannerExpose(String pageId, String pageKey,
                                         String moduleId, String moduleName,
                                         int bannerIndex, LiteBookshopBanner.Banners banner) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        if (banner == null) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("banner_expose")
                .putParam("page_key", pageKey)
                .putParam("module_id", moduleId)
                .putParam("module_name", moduleName)
                .putParam("banner_index", String.valueOf(bannerIndex))
                .putParam("banner_name", banner.getName())
                .putParam("schema", banner.getScheme());
        TrackerManager.getInstance().track(exposeEvent);
    }


    /**
     * The click counterpart of trackBannerExpose, sending the same keys under the action
     * banner_clk.
     */
    public static void trackBannerClick(String pageId, String pageKey,
                                        String moduleId, String moduleName,
                                        int bannerIndex, LiteBookshopBanner.Banners banner) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        if (banner == null) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("banner_clk")
                .putParam("page_key", pageKey)
                .putParam("module_id", moduleId)
                .putParam("module_name", moduleName)
                .putParam("banner_index", String.valueOf(bannerIndex))
                .putParam("banner_name", banner.getName())
                .putParam("schema", banner.getScheme());
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Reports a tap on a tab, and a null tab ends the call. The tab's title is sent as tab_name
     * and its position as tab_index, so index 0 becomes "0".
     */
    public static void trackTabBarClick(String pageId, String pageKey,
                                        String moduleId, String moduleName,
                                        int tabIndex, TitleBar.Tabs tabs) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        if (tabs == null) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("tab_bar_clk")
                .putParam("page_key", pageKey)
                .putParam("module_id", moduleId)
                .putParam("module_name", moduleName)
                .putParam("tab_index", String.valueOf(tabIndex))
                .putParam("tab_name", tabs.getTitle());
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Reports a tap on a module's more entry, with only the page and module keys and no map of
     * extra parameters.
     */
    public static void trackMoreClick(String pageId, String pageKey,
                                      String moduleId, String moduleName) {
        if (TextUtils.isEmpty(pageKey) || TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("more_clk")
                .putParam("page_key", pageKey)
                .putParam("module_id", moduleId)
                .putParam("module_name", moduleName);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * The search result methods from here on check only pageId, so query, sid and intention may be
     * null or empty. The moduleType argument is sent under module_id and tagType under tag_id, so
     * these keys do not follow the parameter names.
     */
    public static void trackSearchResultTagExpose(String pageId, String query, String sid,
                                                  String intention,
                                                  String moduleName,
                                                  String moduleType,
                                                  String tagName, String tagType) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_tag_expo")
                .putParam("query", query)
                .putParam("sid", sid)
                .putParam("intention", intention)
                .putParam("module_name", moduleName)
                .putParam("module_id", moduleType)
                .putParam("tag_name", tagName)
                .putParam("tag_id", tagType);
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * The click counterpart of trackSearchResultTagExpose, using the same keys and the same
     * argument-to-key mapping under page_search_result_tag_clk.
     */
    public static void trackSearchResultTagClick(String pageId, String query, String sid,
                                                 String intention,
                                                 String moduleName,
                                                 String moduleType,
                                                 String tagName, String tagType) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_tag_clk")
                .putParam("query", query)
                .putParam("sid", sid)
                .putParam("intention", intention)
                .putParam("module_name", moduleName)
                .putParam("module_id", moduleType)
                .putParam("tag_name", tagName)
                .putParam("tag_id", tagType);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Reports a book in the search results. bookIndex and bookQueryIdx are separate numbers, sent
     * as book_index and book_query_idx. The boolean is sent under aladding as "true" or "false".
     */
    public static void trackSearchResultQueryBookExpose(String pageId, String query, long bookId,
                                                        String sid,
                                                        int bookIndex, int bookQueryIdx,
                                                        String intention,
                                                        boolean isAladdingBook) {

        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_query_book_expo")
                .putParam("query", query)
                .putParam("book_id", String.valueOf(bookId))
                .putParam("sid", sid)
                .putParam("book_index", String.valueOf(bookIndex))
                .putParam("book_query_idx", String.valueOf(bookQueryIdx))
                .putParam("intention", intention)
                .putParam("aladding", String.valueOf(isAladdingBook));
        TrackerManager.getInstance().track(exposeEvent);

    }

    /**
     * Uses the same keys and conversions as trackSearchResultQueryBookExpose under the click
     * action, so the two need changing together.
     */
    public static void trackSearchResultQueryBookClick(String pageId, String query, long bookId,
                                                       String sid,
                                                       int bookIndex, int bookQueryIdx,
                                                       String intention,
                                                       boolean isAladdingBook) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_query_book_clk")
                .putParam("query", query)
                .putParam("book_id", String.valueOf(bookId))
                .putParam("sid", sid)
                .putParam("book_index", String.valueOf(bookIndex))
                .putParam("book_query_idx", String.valueOf(bookQueryIdx))
                .putParam("intention", intention)
                .putParam("aladding", String.valueOf(isAladdingBook));
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Reports an author card shown in search results. The author id and name are passed as strings
     * with no check.
     */
    public static void trackSearchResultAladdinAuthorExpose(String pageId, String query,
                                                            String authorId, String authorName,
                                                            String sid,
                                                            String intention) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_aladdin_author_expo")
                .putParam("query", query)
                .putParam("author_id", authorId)
                .putParam("author_name", authorName)
                .putParam("sid", sid)
                .putParam("intention", intention);
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * The click counterpart of trackSearchResultAladdinAuthorExpose, using the same keys.
     */
    public static void trackSearchResultAladdinAuthorClick(String pageId, String query,
                                                           String authorId, String authorName,
                                                           String sid,
                                                           String intention) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_aladdin_author_clk")
                .putParam("query", query)
                .putParam("author_id", authorId)
                .putParam("author_name", authorName)
                .putParam("sid", sid)
                .putParam("intention", intention);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Here bookId is a String passed through as is, unlike the long that the query book methods
     * convert, so callers supply the text themselves.
     */
    public static void trackSearchResultBookAddToShelf(String pageId, String query,
                                                       String bookId,
                                                       String sid,
                                                       String intention) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_book_add2shelf")
                .putParam("query", query)
                .putParam("book_id", bookId)
                .putParam("sid", sid)
                .putParam("intention", intention);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * Uses the same keys as trackSearchResultBookAddToShelf, with the action
     * page_search_result_book_go_read.
     */
    public static void trackSearchResultBookGoRead(String pageId, String query, String bookId,
                                                   String sid,
                                                   String intention) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_book_go_read")
                .putParam("query", query)
                .putParam("book_id", bookId)
                .putParam("sid", sid)
                .putParam("intention", intention);
        TrackerManager.getInstance().track(ctrlEvent);
    }

    /**
     * The argument order here is moduleName, moduleType, intention, which differs from the tag
     * methods, where intention comes before moduleName. All of these are Strings, so a call with
     * swapped arguments still compiles. moduleType is sent under module_id and textType under
     * text_name.
     */
    public static void trackSearchResultTextExpose(String pageId, String query, String sid,
                                                   String moduleName,
                                                   String moduleType,
                                                   String intention,
                                                   String textType) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
        exposeEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_text_expo")
                .putParam("query", query)
                .putParam("sid", sid)
                .putParam("module_name", moduleName)
                .putParam("module_id", moduleType)
                .putParam("intention", intention)
                .putParam("text_name", textType);
        TrackerManager.getInstance().track(exposeEvent);
    }

    /**
     * The click counterpart of trackSearchResultTextExpose, with the same argument order and the
     * same keys.
     */
    public static void trackSearchResultTextClick(String pageId, String query, String sid,
                                                  String moduleName,
                                                  String moduleType,
                                                  String intention,
                                                  String textType) {
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        ctrlEvent.setPageId(pageId).setSpmCnt(pageId)
                .setActionId("page_search_result_text_clk")
                .putParam("query", query)
                .putParam("sid", sid)
                .putParam("module_name", moduleName)
                .putParam("module_id", moduleType)
                .putParam("intention", intention)
                .putParam("text_name", textType);
        TrackerManager.getInstance().track(ctrlEvent);
    }
}
