package com.norveza.operation

object OperationInit {
    /**
     * Must run before any WorkFlow is used, because fetcher and diskCache have no default and
     * throw until set here.
     */
    fun init() {
        Opera.diskCache = NorvezaDiskCache()
        Opera.fetcher = NorvezaFetcher()

        Opera.extraRequest = REQUEST_USER_EXTRA

        // Each action must map to a parser of the same result type, because addResponseParsers
        // does not check this. In mapOf a repeated key keeps only its last parser.
        val responseParsers = mapOf(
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

        // Merges into the existing registry, so calling init again replaces these entries and
        // keeps parsers added elsewhere.
        Opera.addResponseParsers(responseParsers)
    }
}
