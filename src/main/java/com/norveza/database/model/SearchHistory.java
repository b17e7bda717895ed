package com.norveza.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 搜索记录（search_history 表）：搜索词即 id
 */
@DatabaseTable(tableName = "search_history")
public class SearchHistory {

    @DatabaseField(columnName = "history", id = true)
    private String history;

    @DatabaseField(columnName = "search_time")
    private long searchTime;

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }


}
