/*
 * Gathers the string ids of the operation slots in one object, grouped by comment under the screen
 * or feature each one serves, from upgrade info and tabs through reader banners, dialogs and
 * bookshelf cards to chapter-end and pay-page data. Each is a const val, so it is a compile-time
 * String that Kotlin inlines at every use and that can serve in when branches and annotations. The
 * values follow no single pattern: most start with Norveza, some with LiteNew or Sq, and a few,
 * such as readOperation and personalCardConfig, are plain camel case, so copy each exactly.
 */
package com.norveza.operation.core

/**
 * Action常量
 */
object ActionConstants {

    /**
     * 升级信息
     */
    const val SQ_UPGRADE: String = "NorvezaAndroidUpdateinfo"

    /**
     * 经营行为分析用户基础信息
     */
    const val USER_EXTRA_INFO: String = "NorvezaAndroidUserinfo"

    /**
     * 青少年专用书城tab
     */
    const val TYPE_YOUTH_BOOKSTORE_TAB_INFO: String = "NorvezaAndroidTeenModeBookstoreTab"

    /**
     * 青少年模式的tab
     */
    const val TYPE_YOUTH_TAB: String = "NorvezaTeenModeTab"

    /**
     * 功能tab
     */
    const val TYPE_TAB: String = "NorvezaTab"

    /**
     * 拉活召回弹窗信息
     */
    const val SQ_DIALOG: String = "NorvezaNotice"

    /**
     * 拉活召回弹窗,列表配置信息
     */
    const val SQ_DIALOG_CONFIG: String = "NorvezaNoticeConfig"

    /**
     * 阅读页底部Banner
     */
    const val TYPE_AD_INFO: String = "NorvezaAndroidAdInfo"

    /**
     * 阅读器底部引流
     */
    const val TYPE_READER_BOTTOM_TXT_ROUTE: String = "readOperation"

    /**
     * 福利登录Config
     */
    const val TYPE_WELFARE_LOGIN_CONFIG: String = "NorvezaWelfareLoginConfig"

    const val TYPE_APP_CONFIG: String = "NorvezaAppConfig"

    /**
     * 阅读器运营管理
     */
    const val TYPE_SQ_READER_AD_PLACEHOLDER: String = "NorvezaReaderAdPlaceHolderInfo"

    /**
     * Its value differs from the reader ad placeholder id just above only in Banner versus Ad, so
     * check which of the two a caller needs.
     */
    const val TYPE_SQ_READER_BANNER_PLACEHOLDER: String = "NorvezaReaderBannerPlaceHolderInfo"

    const val TYPE_SQ_VIP_ENTRY: String = "NorvezaVipEntry"

    const val TYPE_SQ_BUSINESS_WORD_BAG: String = "NorvezaBusinessWordBag"

    const val TYPE_READ_ACTIVITY_POPUP: String = "NorvezaReadActivityPopup"

    /**
     * 运营工具 - 渠道运营 - 首页列表
     */
    const val TYPE_OPERATE_CHANNEL_BOOKS: String = "NorvezaDirectActivityFeed"

    /**
     * 是否展示开关
     */
    const val TYPE_USER_FREE_STATE: String = "NorvezaUserFreeState"

    /**
     * 书城tab
     */
    const val TYPE_BOOKSTORE_TAB_INFO_MAIN: String = "NorvezaNewAndroidBookstoreTab"
    /**
     * Sits under the bookstore tab heading beside the main id. Its value uses the LiteNew prefix,
     * as do the category tab, reader bottom text and shelf card book ids.
     */
    const val TYPE_BOOKSTORE_TAB_INFO_LITE: String = "LiteNewBookstoreTab"

    /**
     * 书城分类tab
     */
    const val TYPE_CATEGORY_TAB_INFO: String = "LiteNewCategoryTab"

    /**
     * 广场卡片信息
     */
    const val TYPE_BSCARD: String = "NorvezaShelfCard"

    /**
     * 书架广场招呼信息
     */
    const val TYPE_BSGREETING: String = "NorvezaShelfGreeting"

    /**
     * 书架推荐书籍
     */
    const val TYPE_BS_RECOMMEND_BOOK: String = "NorvezaShelfRecommBook"

    /**
     * 我的页-个人信息列表点位配置
     */
    const val TYPE_PERSONAL_LIST_INFO: String = "personalCardConfig"

    /**
     * 我的页-个人信息列表顶部的广告位配置
     */
    const val TYPE_PERSONAL_LIST_TOP_INFO: String = "NorvezaPersonalTopCardConfig"

    /**
     * 签到
     */
    const val TYPE_CHECKIN: String = "NorvezaCheckIn"

    /**
     * 新用户一键零钱布局
     */
    const val TYPE_NEWUSER_ENTRY_CONFIG: String = "NorvezaNewUserEntryConfig"

    /**
     * 字体size
     */
    const val TYPE_READER_FONT_SIZE: String = "NorvezaReadConfigFontSize"

    /**
     * 阅读器banner广告
     */
    const val TYPE_READER_AD_BANNER: String = "NorvezaReadPageAdBanner"

    /**
     * 阅读器底部文字
     */
    const val TYPE_READER_BOTTOM_TXT: String = "LiteNewReadButtomTextBanner"

    /**
     * 阅读器购买vip
     */
    const val TYPE_READER_BUY_VIP: String = "NorvezaReadPayPageButton"

    /**
     * 阅读器关闭弹窗推荐书籍
     */
    const val TYPE_READER_DIALOG_BOOK_HIDE: String = "NorvezaShelfHideBookNotice"


    /**
     * These two ids mix the Norveza and LiteNew prefixes, so copy values rather than retyping them.
     */
    const val TYPE_BOOK_SHELF_RECOMM_LIST: String = "NorvezaBookShelfRecommList"
    const val TYPE_BOOKSHELF_HEAD_CARD_BOOK: String = "LiteNewShelfCardBook"

    /**
     * 弹窗购买-vip
     */
    const val TYPE_READER_DIALOG_PAY_VIP: String = "NorvezaReadCloseAdLeadVipNotice"

    /**
     * 弹窗购买-广告
     */
    const val TYPE_READ_AD_VIP_ENTRY: String = "NorvezaReadAdVipEntry"

    /**
     * The name ends in RULE_INFO while the value ends in Rule, so search by value as well as by
     * name.
     */
    const val TYPE_READ_BACK_RECOMMEND_RULE_INFO: String = "NorvezaReadPageRule"


    /**
     * Lacks the TYPE_ prefix that most constants here carry, so a search for TYPE_ misses it;
     * SQ_UPGRADE, USER_EXTRA_INFO, SQ_DIALOG and SQ_DIALOG_CONFIG miss it too.
     */
    const val READ_BACK_RECOMMEND_BOOK: String = "NorvezaReadPageDialog"

    /**
     * 阅读面板章末推荐
     */
    const val TYPE_CHAPTER_RECOMMEND: String = "NorvezaChapterRecom"

    /**
     * 章末 全本推书模块 广告
     */
    const val TYPE_CHAPTER_TAIL_BOOK: String = "SqChapterTailBook"

    /**
     * 支付页面虚拟货币展示信息，比如金币等
     */
    const val TYPE_READER_PAY_PAGE_SHOW_INFO: String = "NorvezaReadPayPageShowInfo"
}
