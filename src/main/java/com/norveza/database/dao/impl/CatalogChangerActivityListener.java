package com.norveza.database.dao.impl;

/**
 * 目录页：目录有变动时刷新（由 BookCatalogDataHelper 通知）
 */
public interface CatalogChangerActivityListener {

    void onCatalogChanger();
}
