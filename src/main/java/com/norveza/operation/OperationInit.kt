/*
 * Declares, for each remote operation, a typed action name, a request for it and a parser that
 * turns the response JSON into its bean, then wires Opera at startup. OperationInit.init assigns
 * the disk cache and fetcher that Opera needs before use and sets the extra request. It then
 * registers a table of action-to-parser pairs so that Opera.findResponseParser can resolve them.
 * Most parsers stringify the JSON and bind it with fastjson; others call a bean's own parse
 * method, a PersonalParser or Opera's configured JSON parser.
 */
package com.norveza.operation

import com.alibaba.fastjson.JSON
import com.norveza.account2.AccountUtil
import com.norveza.common.utils.AppPrefs
import com.norveza.model.bean.gson.UserExtraData
import com.norveza.model.bean.gson.UserExtraInfo
import com.norveza.operate.dialog.DialogData
import com.norveza.operation.beans.BookStoreTabInfo
import com.norveza.operation.beans.NorvezaVipEntry
import com.norveza.operation.core.Action
import com.norveza.operation.core.Request
import com.norveza.operation.core.ResponseParser
import com.norveza.personal.PersonalItem
import com.norveza.personal.data.PersonalList
import com.norveza.personal.data.PersonalTabs
import com.norveza.personal.data.ProtoList

// Personal
val ACTION_PROTO_LIST: Action<ProtoList> =
    Action("LiteNewMineAvatar")
/**
 * Each REQUEST_ val here is created once and the same instance is shared by every reader, unlike
 * REQUEST_VIP_ENTRY below.
 */
val REQUEST_PROTO_LIST: Request<ProtoList> =
    Request(ACTION_PROTO_LIST)
/**
 * Calls toString on the incoming JSON and lets fastjson bind the text to ProtoList; the two
 * personal parsers that follow use the same two steps.
 */
val PARSER_PROTO_LIST: ResponseParser<ProtoList> =
    ResponseParser { json ->
        JSON.parseObject(
            json.toString(),
            ProtoList::class.java
        )
    }

val ACTION_PERSONAL_TAB: Action<PersonalTabs> =
    Action("LiteNewMineTab")
val REQUEST_PERSONAL_TAB: Request<PersonalTabs> =
    Request(ACTION_PERSONAL_TAB)
val PARSER_PERSONAL_TAB: ResponseParser<PersonalTabs> =
    ResponseParser { json ->
        JSON.parseObject(
            json.toString(),
            PersonalTabs::class.java
        )
    }

val ACTION_PERSONAL_LIST: Action<PersonalList> =
    Action("LiteNewMineList")
val REQUEST_PERSONAL_LIST: Request<PersonalList> =
    Request(ACTION_PERSONAL_LIST)
val PARSER_PERSONAL_LIST: ResponseParser<PersonalList> =
    ResponseParser { json ->
        JSON.parseObject(
            json.toString(),
            PersonalList::class.java
        )
    }

val ACTION_USER_EXTRA: Action<UserExtraInfo> =
    Action("NorvezaAndroidUserinfo")
val REQUEST_USER_EXTRA: Request<UserExtraInfo> =
    Request(ACTION_USER_EXTRA)
/**
 * Unlike the fastjson-based parsers, this passes the JSON unchanged to UserExtraData.parse, which
 * yields a UserExtraInfo.
 */
val PARSER_USER_EXTRA: ResponseParser<UserExtraInfo> =
    ResponseParser { json -> UserExtraData.parse(json) }

// BookStore
val ACTION_BOOKSTORE_TAB_INFO : Action<BookStoreTabInfo> =
    Action("LiteNewBookstoreTab")
val REQUEST_BOOK_STORE_TAB_INFO : Request<BookStoreTabInfo> =
    Request(ACTION_BOOKSTORE_TAB_INFO)
val PARSER_BOOK_STORE_TAB_INFO : ResponseParser<BookStoreTabInfo> =
    ResponseParser { json ->
        BookStoreTabInfo.parse(json)
    }

// Category
val ACTION_CATEGORY_TAB_INFO : Action<BookStoreTabInfo> =
    Action("LiteNewCategoryTab")
/**
 * Reuses the bookstore's result type and BookStoreTabInfo.parse, so the two tabs differ only in
 * the action name; changing one parser alone would make their results diverge.
 */
val REQUEST_CATEGORY_TAB_INFO : Request<BookStoreTabInfo> =
    Request(ACTION_CATEGORY_TAB_INFO)
val PARSER_CATEGORY_TAB_INFO : ResponseParser<BookStoreTabInfo> =
    ResponseParser { json ->
        BookStoreTabInfo.parse(json)
    }

val ACTION_DIALOG: Action<List<DialogData>> = Action("NorvezaNotice")
val REQUEST_DIALOG: Request<List<DialogData>> = Request(ACTION_DIALOG)
val PARSER_DIALOG: ResponseParser<List<DialogData>> =
    ResponseParser { json -> DialogData.parse(json) }

val ACTION_PERSONAL_LIST_INFO: Action<List<PersonalItem>> = Action(
    "personalCardConfig"
)
val REQUEST_PERSONAL_LIST_INFO: Request<List<PersonalItem>> = Request(
    ACTION_PERSONAL_LIST_INFO
)
/**
 * A new PersonalParser is created for every response; the writer card config below uses the same
 * parsing and result type under a different action name.
 */
val PARSER_PERSONAL_LIST_INFO: ResponseParser<List<PersonalItem>> =
    ResponseParser { json -> PersonalParser().parse(json) }

val ACTION_PERSONAL_WRITER_LIST_INFO: Action<List<PersonalItem>> =
    Action("NorvezaPersonalTopCardConfig")
val REQUEST_PERSONAL_WRITER_LIST_INFO: Request<List<PersonalItem>> =
    Request(ACTION_PERSONAL_WRITER_LIST_INFO)
val PARSER_PERSONAL_WRITER_LIST_INFO: ResponseParser<List<PersonalItem>> =
    ResponseParser { json -> PersonalParser().parse(json) }


// vip气泡
val ACTION_VIP_ENTRY: Action<NorvezaVipEntry> = Action("NorvezaVipEntry")
/**
 * Declared with a getter rather than an initializer, so every read returns a new Request with its
 * own param call.
 */
val REQUEST_VIP_ENTRY: Request<NorvezaVipEntry>
    get() = Request(ACTION_VIP_ENTRY).apply {
        // Built on each read, so the flag and user id are those current when the request is made.
        param("monthTicketRedDotInfo", AppPrefs.getMonthlyTicketUpdateFlag(AccountUtil.getCurrentUserId()))
    }
/**
 * Goes through Opera.jsonParser when a response is parsed, so replacing that parser on Opera also
 * changes how this response is decoded.
 */
val PARSER_VIP_ENTRY: ResponseParser<NorvezaVipEntry> =  ResponseParser { json ->
    Opera.jsonParser.fromJson(json.toString(),NorvezaVipEntry::class.java)
}

object OperationInit {
    /**
     * Must run before Opera.fetcher or Opera.diskCache is read, since their notNull delegates
     * throw IllegalStateException until assigned.
     */
    fun init() {
        Opera.diskCache = NorvezaDiskCache()
        Opera.fetcher = NorvezaFetcher()

        // Stores the shared REQUEST_USER_EXTRA instance; its parser is registered in the table
        // below under ACTION_USER_EXTRA.
        Opera.extraRequest = REQUEST_USER_EXTRA

        // Built with mapOf, so an action listed twice would keep only its last pair; the explicit
        // type arguments let pairs of different result types share one map.
        val responseParsers = mapOf<Action<*>, ResponseParser<*>>(
            ACTION_USER_EXTRA to PARSER_USER_EXTRA,
            ACTION_READER_BOTTOM_TXT_ROUTE to PARSER_READER_BOTTOM_TXT_ROUTE,
            ACTION_READER_BOTTOM_TXT to PARSER_READER_BOTTOM_TXT,
            ACTION_READER_AD_BANNER to PARSER_READER_AD_BANNER,
            ACTION_READER_PAY_PAGE_SHOW to PARSER_READER_PAY_PAGE_SHOW,
            ACTION_READER_BUY_VIP to PARSER_READER_BUY_VIP,
            ACTION_READER_DIALOG_PAY_VIP to PARSER_READER_DIALOG_PAY_VIP,
            ACTION_CHAPTER_TAIL_BOOK to PARSER_CHAPTER_TAIL_BOOK,
            ACTION_READ_BACK_RECOMMEND_RULE to PARSER_READ_BACK_RECOMMEND_RULE,
            ACTION_READ_BACK_RECOMMEND_BOOK to PARSER_READ_BACK_RECOMMEND_BOOK,
            ACTION_READ_ACTIVITY_POPUP to PARSER_READ_ACTIVITY_POPUP,
            ACTION_CHAPTER_RECOMMEND to PARSER_CHAPTER_RECOMMEND,
            ACTION_READER_DIALOG_BOOK_HIDE to PARSER_READER_DIALOG_BOOK_HIDE,
            ACTION_BS_GREETING to PARSER_BS_GREETING,
            ACTION_BOOKSHELF_HEAD_CARD to PARSER_BOOKSHELF_HEAD_CARD,
            ACTION_BS_CARD to PARSER_BS_CARD,
            ACTION_CHECK_IN to PARSER_BS_CHECK_IN,
            ACTION_AD_INFO to PARSER_AD_INFO,
            ACTION_TAB to PARSER_TAB,
            ACTION_OPERATE_CHANNEL_BOOKS to PARSER_CHANNEL_BOOKS,
            ACTION_BOOKSTORE_TAB_INFO to PARSER_BOOK_STORE_TAB_INFO,
            ACTION_CATEGORY_TAB_INFO to PARSER_CATEGORY_TAB_INFO,
            ACTION_APP_CONFIG to PARSER_APP_CONFIG,
            ACTION_USER_FREE_STATE to PARSER_USER_FREE_STATE,
            ACTION_WELFARE_LOGIN_CONFIG to PARSER_LOGIN_CONFIG,
            ACTION_UPGRADE to PARSER_UPGRADE,
            ACTION_DIALOG_CONFIG to PARSER_DIALOG_CONFIG,
            ACTION_DIALOG to PARSER_DIALOG,
            ACTION_BS_RECOMMEND_BOOK to PARSER_BS_RECOMMEND_BOOK,
            ACTION_BS_RECOMMEND_LIST to PARSER_BS_RECOMMEND_LIST,
            ACTION_PERSONAL_LIST_INFO to PARSER_PERSONAL_LIST_INFO,
            ACTION_PERSONAL_WRITER_LIST_INFO to PARSER_PERSONAL_WRITER_LIST_INFO,
            ACTION_READER_AD_PLACEHOLDER to PARSER_READER_AD_PLACEHOLDER,
            ACTION_READER_BANNER_PLACEHOLDER to PARSER_READER_BANNER_AD_PLACEHOLDER,
            ACTION_VIP_ENTRY to PARSER_VIP_ENTRY,
            ACTION_READER_FONT_SIZE to PARSER_READER_FONT_SIZE,
            ACTION_BUSINESS_WORD_BAG to PARSER_BUSINESS_WORD_BAG,
            ACTION_SQLITE_BS_RECOMMEND_BOOK to PARSER_SQLITE_BS_RECOMMEND_BOOK,
            ACTION_PERSONAL_TAB to PARSER_PERSONAL_TAB,
            ACTION_PERSONAL_LIST to PARSER_PERSONAL_LIST,
            ACTION_PROTO_LIST to PARSER_PROTO_LIST,
        )

        // putAll replaces any parser already registered for the same action, so running init after
        // addResponseParser overwrites those entries. A second call to init creates a new disk
        // cache and fetcher and registers the same parsers again.
        Opera.addResponseParsers(responseParsers)
    }
}
