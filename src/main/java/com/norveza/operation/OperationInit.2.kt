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
 * Each feature pairs an action name, a request built from it, and a parser typed to the same
 * result.
 */
val REQUEST_PROTO_LIST: Request<ProtoList> =
    Request(ACTION_PROTO_LIST)
/**
 * The JSON is turned back into text because fastjson binds to the class from a string here.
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
 * The category tab uses the same result type and parser as the book store tab.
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
 * A new PersonalParser is made on every parse; it keeps no state between calls.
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
val REQUEST_VIP_ENTRY: Request<NorvezaVipEntry> =
    Request(ACTION_VIP_ENTRY).apply {
        // Evaluated once, when this file's top-level values are first initialized, so the flag and
        // user id are those current at that moment.
        param("monthTicketRedDotInfo", AppPrefs.getMonthlyTicketUpdateFlag(AccountUtil.getCurrentUserId()))
    }
/**
 * This parser uses Opera's shared JSON parser instead of fastjson.
 */
val PARSER_VIP_ENTRY: ResponseParser<NorvezaVipEntry> =  ResponseParser { json ->
    Opera.jsonParser.fromJson(json.toString(),NorvezaVipEntry::class.java)
}
