/*
 * Holds the spm strings used to tag tracked events and pages, each built from the app id given by
 * AppInfo, a dot and a fixed suffix. The fields are static final but call AppInfo.getAppId(), so
 * they are not compile-time constants and callers read them at run time. All of them are computed
 * once, in declaration order, when this class is first initialized. The app id must be ready
 * before any code touches TrackerIds, because a later change is never picked up. For an app id
 * "x", SPM_PAGE_MAIN is "x.page_main" and SPM_12912608 is "x.12912608".
 */
package com.norveza.analytics;

import com.norveza.base.log.AppInfo;

public class TrackerIds {

    /**
     * Ids with numeric suffixes and ids with page_ suffixes are mixed in this block; both follow
     * the same appId-dot-suffix form, and the digits are kept exactly as written.
     */
    public static final String SPM_12912608 = AppInfo.getAppId() +  ".12912608";
    /**
     * Page-named ids end in the page name itself, for example "x.page_book_cover" for app id "x".
     */
    public static final String BOOK_COVER_PAGE = AppInfo.getAppId() + ".page_book_cover";
    public static final String SPM_12850646 = AppInfo.getAppId() + ".12850646";
    public static final String SPM_14989593 = AppInfo.getAppId() + ".14989593";
    /**
     * The four bookstore ids share the page_bookstore_ prefix and differ only in their last word.
     */
    public static final String BOOKSTORE_BOY_PAGE = AppInfo.getAppId() + ".page_bookstore_boy";
    public static final String BOOKSTORE_COMIC_PAGE = AppInfo.getAppId() + ".page_bookstore_comic";
    public static final String BOOKSTORE_GIRL_PAGE = AppInfo.getAppId() + ".page_bookstore_girl";
    public static final String BOOKSTORE_SELECTED_PAGE = AppInfo.getAppId() + ".page_bookstore_selected";
    public static final String SPM_12857089 = AppInfo.getAppId() + ".12857089";
    public static final String SPM_14130007 = AppInfo.getAppId() + ".14130007";
    public static final String SPM_13045461 = AppInfo.getAppId() + ".13045461";
    public static final String SPM_12978514 = AppInfo.getAppId() + ".12978514";
    public static final String SPM_12852809 = AppInfo.getAppId() + ".12852809";
    public static final String SPM_14082923 = AppInfo.getAppId() + ".14082923";
    public static final String SPM_12867194 = AppInfo.getAppId() + ".12867194";
    public static final String SPM_12854514 = AppInfo.getAppId() + ".12854514";
    public static final String SPM_12869563 = AppInfo.getAppId() + ".12869563";
    public static final String SPM_12869552 = AppInfo.getAppId() + ".12869552";
    public static final String SPM_12869540 = AppInfo.getAppId() + ".12869540";
    public static final String SPM_12869556 = AppInfo.getAppId() + ".12869556";
    public static final String SPM_12850070 = AppInfo.getAppId() + ".12850070";
    public static final String SPM_13228600 = AppInfo.getAppId() + ".13228600";
    public static final String SPM_12857118 = AppInfo.getAppId() + ".12857118";
    public static final String SPM_13401823 = AppInfo.getAppId() + ".13401823";
    public static final String SPM_12853751 = AppInfo.getAppId() + ".12853751";
    public static final String SHARE_NEW_PAGE = AppInfo.getAppId() + ".page_share_new";
    public static final String SPM_12869335 = AppInfo.getAppId() + ".12869335";
    public static final String SPM_12850872 = AppInfo.getAppId() + ".12850872";
    public static final String SPM_13418634 = AppInfo.getAppId() + ".13418634";
    public static final String SPM_12850617 = AppInfo.getAppId() + ".12850617";
    public static final String SPM_13035009 = AppInfo.getAppId() + ".13035009";
    public static final String SPM_13804299 = AppInfo.getAppId() + ".13804299";
    public static final String SPM_12855056 = AppInfo.getAppId() + ".12855056";
    public static final String SPM_13140126 = AppInfo.getAppId() + ".13140126";
    /**
     * Concatenates "." and "b98405229" separately, which still gives the appId-dot-suffix form;
     * DebugTracker uses it as the spm-cnt of its events.
     */
    public static final String SPM_B98405229 = AppInfo.getAppId() + "." + "b98405229";
    public static final String SPM_13011449 = AppInfo.getAppId() + ".13011449";
    public static final String SPM_12854920 = AppInfo.getAppId() + ".12854920";
    public static final String TTS_LISTEN_PAGE = AppInfo.getAppId() + ".page_tts_listen";
    public static final String BOOK_CATEGORY_PAGE = AppInfo.getAppId() + ".page_book_category";
    public static final String SPM_12869656 = AppInfo.getAppId() + ".12869656";
    public static final String SPM_12852905 = AppInfo.getAppId() + ".12852905";

    // 虚拟页面
    public static final String VIRTUAL_BACK_WND_PAGE = AppInfo.getAppId() + ".page_virtual_back_wnd";
    /**
     * Like VIRTUAL_BACK_WND_PAGE above, these use the page_virtual_ prefix, here for the floating
     * window, popup window and main virtual page.
     */
    public static final String VIRTUAL_FLOATING_WND_PAGE = AppInfo.getAppId() + ".page_virtual_floating_wnd";
    public static final String VIRTUAL_POPUP_WND_PAGE = AppInfo.getAppId() + ".page_virtual_popup_wnd";
    public static final String VIRTUAL_MAIN_PAGE = AppInfo.getAppId() + ".page_virtual_main";

    /**
     * The privacy page and its "more" page differ only by the _more suffix.
     */
    public static final String PRIVACY_PAGE = AppInfo.getAppId() + ".page_privacy";
    public static final String PRIVACY_MORE_PAGE = AppInfo.getAppId() + ".page_privacy_more";

    /**
     * Both popup ids start with page_main_popup_, placing them under the main page's name.
     */
    public static final String MAIN_POPUP_ANALYSIS_SUCCESS_PAGE = AppInfo.getAppId() + ".page_main_popup_resource_analysis_success";
    public static final String MAIN_POPUP_SHOW_FAILED_PAGE = AppInfo.getAppId() + ".page_main_popup_show_failed";

    /**
     * Page spm ids ("<appId>.<page name>") under the names their callers use; several names stand
     * for one page.
     */
    public static final String PAGE_READ_SPM = AppInfo.getAppId() + ".page_read";
    /**
     * These aliases hold the same String reference as PAGE_READ_SPM, so both == and equals succeed
     * between them, and changing PAGE_READ_SPM's suffix changes all four.
     */
    public static final String SPM_PAGE_READ = PAGE_READ_SPM;
    public static final String SPM_READ_PAGE = PAGE_READ_SPM;
    public static final String SPM_READER = PAGE_READ_SPM;
    public static final String SPM_READ = PAGE_READ_SPM;
    /**
     * The three aliases below share this reference; AppLiveReporter passes the bare "page_main",
     * without the app id, as its page id.
     */
    public static final String SPM_PAGE_MAIN = AppInfo.getAppId() + ".page_main";
    public static final String SPM_MAIN_PAGE = SPM_PAGE_MAIN;
    public static final String MAIN_PAGE_SPM = SPM_PAGE_MAIN;
    public static final String MAIN_PAGE = SPM_PAGE_MAIN;
    public static final String SPM_PAGE_SPLASH = AppInfo.getAppId() + ".page_splash";
    /**
     * Permission page id, built on the page_new_start_permission suffix.
     */
    public static final String SPM_PERMISSION = AppInfo.getAppId() + ".page_new_start_permission";
    public static final String SPM_BUY_POPUP = AppInfo.getAppId() + ".page_buy_popup";
    /**
     * The vip buy page, a different string from SPM_VIP_MEMBER ("page_vip_member") below.
     */
    public static final String PAY_SPM_CNT = AppInfo.getAppId() + ".page_vip_member_buy";
    public static final String SPM_BOOK_SHELF = AppInfo.getAppId() + ".page_book_shelf";
    public static final String SPM_CNT_BOOK_SHELF = SPM_BOOK_SHELF;
    public static final String SPM_VIRTUAL_BIND = AppInfo.getAppId() + ".page_virtual_bind";
    /**
     * Same string as SPM_VIRTUAL_BIND, "x.page_virtual_bind" for app id "x".
     */
    public static final String SPM_ADD_SHELF = SPM_VIRTUAL_BIND;
    /**
     * Holds a full page id ending in page_ad_video, built the same way as the others.
     */
    public static final String SPM_PREFIX = AppInfo.getAppId() + ".page_ad_video";
    public static final String SPM_VIP_MEMBER = AppInfo.getAppId() + ".page_vip_member";
    public static final String SPM_EXTEND_TAB = AppInfo.getAppId() + ".page_extend_tab";
    /**
     * Each of the three personal ids adds one suffix to the previous one: page_personal,
     * page_personal_setting, page_personal_setting_push.
     */
    public static final String PAGE_PERSONAL_SPM = AppInfo.getAppId() + ".page_personal";
    public static final String SPM_PERSONAL_SETTING = AppInfo.getAppId() + ".page_personal_setting";
    public static final String SPM_PERSONAL_SETTING_PUSH = AppInfo.getAppId() + ".page_personal_setting_push";
}
