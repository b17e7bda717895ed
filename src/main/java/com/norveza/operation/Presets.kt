/*
 * Declares one typed Action per server operation key, a ResponseParser that turns that key's
 * JSONObject into the Action's result type, and, for some keys, a prebuilt Request wrapping the
 * Action. An Action and its parser are linked only by the shared type argument and the matching
 * name suffix. Nothing in this file joins them, so a new slot needs all its vals declared with the
 * same type. Parsers work in one of three ways: they call a bean's own parse, read a single field
 * with an org.json opt getter, or turn the object back into text for Opera.jsonParser.fromJson.
 * All of these are top-level vals, created once and shared by every user.
 */
package com.norveza.operation

import com.norveza.operation.beans.BookShelfRecommListRootBean
import com.norveza.operation.beans.BsCardOperateData
import com.norveza.operation.beans.BsCheckinOperateData
import com.norveza.operation.beans.BsGreetingOperateData
import com.norveza.operation.beans.BsRecommendBook
import com.norveza.operation.beans.ChannelBookOperateData
import com.norveza.operation.beans.ChapterRecommendInfo
import com.norveza.operation.beans.ClosedBookRecData
import com.norveza.operation.beans.DialogFatigue
import com.norveza.operation.beans.FreeAdAdPlaceHolder
import com.norveza.operation.beans.FreeAdBannerAdPlaceHolder
import com.norveza.operation.beans.GenerAndBannerInfo
import com.norveza.operation.beans.HomeBookShelfBean
import com.norveza.operation.beans.LoginOperateData
import com.norveza.operation.beans.PreferenceTestData
import com.norveza.operation.beans.ReadBackRecommendBookData
import com.norveza.operation.beans.ReadBackRecommendRuleInfo
import com.norveza.operation.beans.ReaderActivityData
import com.norveza.operation.beans.ReaderAdVipEntry
import com.norveza.operation.beans.ReaderBannerVipData
import com.norveza.operation.beans.ReaderOperateData
import com.norveza.operation.beans.SqChapterTailBook
import com.norveza.operation.beans.TabOperateData
import com.norveza.operation.beans.UpdateInfo
import com.norveza.operation.beans.WordLinkData
import com.norveza.operation.beans.bookshelf.LiteNewBookshelfHeadCardBookBean
import com.norveza.operation.core.Action
import com.norveza.operation.core.Request
import com.norveza.operation.core.ResponseParser

import kotlin.Pair

import org.json.JSONObject

/**
 * The reader slots with keys "readOperation", "LiteNewReadButtomTextBanner",
 * "NorvezaReadPageAdBanner", "NorvezaReadPayPageShowInfo" and "NorvezaReadPayPageButton" all yield
 * ReaderOperateData. Each has its own parser instance with an identical body. A change to how that
 * data is read belongs in ReaderOperateData.parse, where all five pick it up.
 */
val ACTION_READER_BOTTOM_TXT_ROUTE = Action<ReaderOperateData>("readOperation")
val PARSER_READER_BOTTOM_TXT_ROUTE =
    ResponseParser<ReaderOperateData> { obj -> ReaderOperateData.parse(obj) }

val ACTION_READER_BOTTOM_TXT =
    Action<ReaderOperateData>("LiteNewReadButtomTextBanner")

val PARSER_READER_BOTTOM_TXT =
    ResponseParser<ReaderOperateData> { obj -> ReaderOperateData.parse(obj) }

val ACTION_READER_AD_BANNER =
    Action<ReaderOperateData>("NorvezaReadPageAdBanner")

val PARSER_READER_AD_BANNER =
    ResponseParser<ReaderOperateData> { obj -> ReaderOperateData.parse(obj) }

/**
 * Unlike the neighbouring reader slots, this key parses into ReaderAdVipEntry. Its parser must
 * therefore stay paired with this Action and not be swapped for one of the ReaderOperateData
 * parsers.
 */
val ACTION_READER_AD_VIP_ENTRY = Action<ReaderAdVipEntry>("NorvezaReadAdVipEntry")

val PARSER_READER_AD_VIP_ENTRY =
    ResponseParser<ReaderAdVipEntry> { obj -> ReaderAdVipEntry.parse(obj) }

val ACTION_READER_PAY_PAGE_SHOW = Action<ReaderOperateData>("NorvezaReadPayPageShowInfo")

val PARSER_READER_PAY_PAGE_SHOW =
    ResponseParser<ReaderOperateData> { obj -> ReaderOperateData.parse(obj) }

val ACTION_READER_BUY_VIP = Action<ReaderOperateData>("NorvezaReadPayPageButton")

val PARSER_READER_BUY_VIP =
    ResponseParser<ReaderOperateData> { obj -> ReaderOperateData.parse(obj) }

/**
 * This key's result type is ReaderBannerVipData, not ReaderOperateData, even though its key
 * belongs to the reader group.
 */
val ACTION_READER_DIALOG_PAY_VIP =
    Action<ReaderBannerVipData>("NorvezaReadCloseAdLeadVipNotice")

val PARSER_READER_DIALOG_PAY_VIP =
    ResponseParser<ReaderBannerVipData> { obj -> ReaderBannerVipData.parse(obj) }

val ACTION_CHAPTER_TAIL_BOOK =
    Action<SqChapterTailBook>("SqChapterTailBook")

val PARSER_CHAPTER_TAIL_BOOK =
    ResponseParser<SqChapterTailBook> { obj -> SqChapterTailBook.parse(obj) }

/**
 * The rule slot and the dialog slot below are separate keys with separate beans,
 * ReadBackRecommendRuleInfo and ReadBackRecommendBookData. Each response is parsed on its own.
 */
val ACTION_READ_BACK_RECOMMEND_RULE =
    Action<ReadBackRecommendRuleInfo>("NorvezaReadPageRule")

val PARSER_READ_BACK_RECOMMEND_RULE =
    ResponseParser<ReadBackRecommendRuleInfo> { obj -> ReadBackRecommendRuleInfo.parse(obj) }

val ACTION_READ_BACK_RECOMMEND_BOOK =
    Action<ReadBackRecommendBookData>("NorvezaReadPageDialog")

val PARSER_READ_BACK_RECOMMEND_BOOK =
    ResponseParser<ReadBackRecommendBookData> { o -> ReadBackRecommendBookData.parse(o) }

val ACTION_READ_ACTIVITY_POPUP =
    Action<ReaderActivityData>("NorvezaReadActivityPopup")

val PARSER_READ_ACTIVITY_POPUP =
    ResponseParser<ReaderActivityData> { o -> ReaderActivityData.parse(o) }
val ACTION_CHAPTER_RECOMMEND =
    Action<ChapterRecommendInfo>("NorvezaChapterRecom")

val PARSER_CHAPTER_RECOMMEND =
    ResponseParser<ChapterRecommendInfo> { o -> ChapterRecommendInfo.parse(o) }

val ACTION_READER_DIALOG_BOOK_HIDE =
    Action<ClosedBookRecData>("NorvezaShelfHideBookNotice")

val PARSER_READER_DIALOG_BOOK_HIDE =
    ResponseParser<ClosedBookRecData> { o -> ClosedBookRecData.parse(o) }

/**
 * From here on, most slots also get a REQUEST_ val built from the Action. The reader slots above
 * have only an Action and a parser.
 */
val ACTION_BOOKSHELF_HEAD_CARD =
    Action<LiteNewBookshelfHeadCardBookBean>("LiteNewShelfCardBook")
val REQUEST_BOOKSHELF_HEAD_CARD = Request(ACTION_BOOKSHELF_HEAD_CARD)

val PARSER_BOOKSHELF_HEAD_CARD =
    ResponseParser<LiteNewBookshelfHeadCardBookBean> { LiteNewBookshelfHeadCardBookBean.parse(it) }

val ACTION_BS_CARD =
    Action<BsCardOperateData>("NorvezaShelfCard")
val REQUEST_BS_CARD = Request(ACTION_BS_CARD)

val PARSER_BS_CARD =
    ResponseParser<BsCardOperateData> { BsCardOperateData.parse(it) }

val ACTION_BS_GREETING =
    Action<BsGreetingOperateData>("NorvezaShelfGreeting")

val REQUEST_BS_GREETING = Request(ACTION_BS_GREETING)

val PARSER_BS_GREETING =
    ResponseParser<BsGreetingOperateData> { BsGreetingOperateData.parse(it) }

/**
 * The parser name adds a BS_ prefix that the Action and Request names lack. A search by suffix
 * alone will not find all three.
 */
val ACTION_CHECK_IN =
    Action<BsCheckinOperateData>("NorvezaCheckIn")
val REQUEST_CHECK_IN = Request(ACTION_CHECK_IN)

val PARSER_BS_CHECK_IN =
    ResponseParser<BsCheckinOperateData> { BsCheckinOperateData.parse(it) }

/**
 * One response object parses into a List, so GenerAndBannerInfo.parse takes the whole JSONObject
 * and builds every entry itself.
 */
val ACTION_AD_INFO = Action<List<GenerAndBannerInfo>>("NorvezaAndroidAdInfo")
val REQUEST_AD_INFO = Request(ACTION_AD_INFO)

val PARSER_AD_INFO = ResponseParser<List<GenerAndBannerInfo>> { GenerAndBannerInfo.parse(it) }

val ACTION_TAB = Action<TabOperateData>("NorvezaTab")
val REQUEST_TAB = Request(ACTION_TAB)

val PARSER_TAB = ResponseParser<TabOperateData> { TabOperateData.parse(it) }

/**
 * This uses the same TabOperateData type and parse as ACTION_TAB but a different key. Results from
 * the two keys cannot be told apart by type alone.
 */
val ACTION_YOUTH_TAB = Action<TabOperateData>("NorvezaTeenModeTab")
val REQUEST_YOUTH_TAB = Request(ACTION_YOUTH_TAB)

val PARSER_YOUTH_TAB = ResponseParser<TabOperateData> { TabOperateData.parse(it) }

val ACTION_OPERATE_CHANNEL_BOOKS = Action<ChannelBookOperateData>("NorvezaDirectActivityFeed")
val REQUEST_CHANNEL_BOOKS = Request(ACTION_OPERATE_CHANNEL_BOOKS)

val PARSER_CHANNEL_BOOKS = ResponseParser<ChannelBookOperateData> { ChannelBookOperateData.parse(it) }

val ACTION_APP_CONFIG = Action<JSONObject>("NorvezaAppConfig")
val REQUEST_APP_CONFIG = Request(ACTION_APP_CONFIG)

/**
 * optJSONObject gives null when "switches" is absent or not an object. The result here is then
 * null rather than an empty JSONObject, and anything outside "switches" is dropped.
 */
val PARSER_APP_CONFIG = ResponseParser<JSONObject> { it.optJSONObject("switches") }

val ACTION_USER_FREE_STATE = Action<Boolean>("NorvezaUserFreeState")
val REQUEST_USER_FREE_STATE = Request(ACTION_USER_FREE_STATE)

/**
 * optBoolean yields false when "userFreeState" is missing or cannot be read as a boolean. An
 * absent field is therefore indistinguishable from an explicit false.
 */
val PARSER_USER_FREE_STATE = ResponseParser<Boolean> { it.optBoolean("userFreeState") }

/**
 * One response yields two LoginOperateData values as a kotlin.Pair. The split into first and
 * second is decided entirely inside LoginOperateData.parse.
 */
val ACTION_WELFARE_LOGIN_CONFIG = Action<Pair<LoginOperateData, LoginOperateData>>("NorvezaWelfareLoginConfig")
val REQUEST_LOGIN_CONFIG = Request(ACTION_WELFARE_LOGIN_CONFIG)
val PARSER_LOGIN_CONFIG = ResponseParser<Pair<LoginOperateData, LoginOperateData>> { LoginOperateData.parse(it) }

/**
 * This slot has an Action and a parser but no prebuilt Request.
 */
val ACTION_UPGRADE = Action<UpdateInfo>("NorvezaAndroidUpdateinfo")
val PARSER_UPGRADE = ResponseParser<UpdateInfo> { UpdateInfo.parse(it) }

val ACTION_DIALOG_CONFIG = Action<DialogFatigue>("NorvezaNoticeConfig")
val REQUEST_DIALOG_CONFIG = Request(ACTION_DIALOG_CONFIG)
val PARSER_DIALOG_CONFIG = ResponseParser<DialogFatigue> { DialogFatigue.parse(it) }

/**
 * This key differs from "NorvezaShelfCard", used by ACTION_BS_CARD and
 * ACTION_SQLITE_BS_RECOMMEND_BOOK. Keep it separate when editing either one.
 */
val ACTION_BS_RECOMMEND_BOOK = Action<HomeBookShelfBean>("NorvezaShelfRecommBook")
val REQUEST_BS_RECOMMEND_BOOK = Request(ACTION_BS_RECOMMEND_BOOK)
val PARSER_BS_RECOMMEND_BOOK = ResponseParser<HomeBookShelfBean> { HomeBookShelfBean.parse(it) }

/**
 * Uses the same key, "NorvezaShelfCard", as ACTION_BS_CARD but parses into BsRecommendBook, so one
 * key has two result types here. Renaming either string splits them apart.
 */
val ACTION_SQLITE_BS_RECOMMEND_BOOK = Action<BsRecommendBook>("NorvezaShelfCard")
/**
 * This Request wraps a different Action object from REQUEST_BS_CARD, even though both Actions
 * carry the same key string.
 */
val REQUEST_SQLITE_BS_RECOMMEND_BOOK = Request(ACTION_SQLITE_BS_RECOMMEND_BOOK)
val PARSER_SQLITE_BS_RECOMMEND_BOOK = ResponseParser<BsRecommendBook> { BsRecommendBook.parse(it) }

val ACTION_BS_RECOMMEND_LIST = Action<BookShelfRecommListRootBean>("NorvezaBookShelfRecommList")
/**
 * No parse method is used here. The JSONObject is written back to text with toString and rebuilt
 * by Opera.jsonParser.fromJson against the class. The bean class's own layout, not hand-written
 * code, decides which values are taken.
 */
val PARSER_BS_RECOMMEND_LIST =
    ResponseParser<BookShelfRecommListRootBean> { Opera.jsonParser.fromJson(it.toString(), BookShelfRecommListRootBean::class.java) }

val ACTION_READER_AD_PLACEHOLDER = Action<FreeAdAdPlaceHolder>("NorvezaReaderAdPlaceHolderInfo")
val REQUEST_READER_AD_PLACEHOLDER = Request(ACTION_READER_AD_PLACEHOLDER)
val PARSER_READER_AD_PLACEHOLDER = ResponseParser<FreeAdAdPlaceHolder> { Opera.jsonParser.fromJson(it.toString(), FreeAdAdPlaceHolder::class.java) }

val ACTION_READER_BANNER_PLACEHOLDER = Action<FreeAdBannerAdPlaceHolder>("NorvezaReaderBannerPlaceHolderInfo")
val REQUEST_READER_BANNER_PLACEHOLDER = Request(ACTION_READER_BANNER_PLACEHOLDER)
val PARSER_READER_BANNER_AD_PLACEHOLDER = ResponseParser<FreeAdBannerAdPlaceHolder> { Opera.jsonParser.fromJson(it.toString(), FreeAdBannerAdPlaceHolder::class.java) }

/**
 * The result is a plain Int, so this slot carries a single number rather than a bean.
 */
val ACTION_READER_FONT_SIZE = Action<Int>("NorvezaReadConfigFontSize")
val REQUEST_READER_FONT_SIZE = Request(ACTION_READER_FONT_SIZE)
/**
 * optInt returns 0 when "fontSize" is missing or not numeric. A response without the field
 * therefore parses to 0, not null.
 */
val PARSER_READER_FONT_SIZE = ResponseParser<Int> { it.optInt("fontSize") }

val ACTION_BUSINESS_WORD_BAG = Action<WordLinkData>("NorvezaBusinessWordBag")
val REQUEST_BUSINESS_WORD_BAG = Request(ACTION_BUSINESS_WORD_BAG)
val PARSER_BUSINESS_WORD_BAG = ResponseParser<WordLinkData> { Opera.jsonParser.fromJson(it.toString(), WordLinkData::class.java) }

val ACTION_NEWUSER_ENTRY_CONFIG = Action<PreferenceTestData>("NorvezaNewUserEntryConfig")
/**
 * This is the only Request in this file built with a second argument, true. Every other Request
 * here uses the one-argument form.
 */
val REQUEST_NEWUSER_ENTRY_CONFIG = Request(ACTION_NEWUSER_ENTRY_CONFIG, true)
/**
 * This works like the other fromJson parsers. The whole response object becomes PreferenceTestData
 * through its text form.
 */
val PARSER_NEWUSER_ENTRY_CONFIG = ResponseParser<PreferenceTestData> { Opera.jsonParser.fromJson(it.toString(), PreferenceTestData::class.java) }
