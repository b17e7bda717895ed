package com.norveza.database.dao.impl;

/**
 * 书籍目录有变动（由 BookCatalogDataHelper 通知）
 */
public interface CatalogChangerListener {

    void onCatalogChanger(String bookId, String sourceId, String userId, boolean isRefresh);
}
