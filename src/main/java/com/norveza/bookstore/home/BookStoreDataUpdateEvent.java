/*
 * Event that carries the id of a bookstore tab whose data changed, plus a public needRefresh flag
 * that senders can set.
 */
package com.norveza.bookstore.home;

public class BookStoreDataUpdateEvent {
    private String tabId;

    public boolean needRefresh;

    public BookStoreDataUpdateEvent(String tabId) {
        this.tabId = tabId;
    }

    public String getTabId() {
        return tabId;
    }
}
