/*
 * Mutable suggestion row; type picks the adapter's view, and exposed records whether the row was
 * reported.
 */
package com.norveza.search.suggest;

import com.norveza.search.source.SearchSource;

/**
 * 搜索联想项
 */

public class SuggestItem {

    public int type;

    public int index;

    public SearchSource.SearchResult data;

    public String content;

    public boolean exposed = false;
}
