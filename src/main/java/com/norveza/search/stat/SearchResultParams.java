/*
 * Immutable holder for the query, keyword and sid of a search result, with the page name always
 * fixed to "page_search_result" by the constructor. Only the index can change after construction,
 * and it starts at 0.
 */
package com.norveza.search.stat;

public class SearchResultParams {

    private String pageName;

    private String query;

    private String keyword;

    private String sid;

    private int index;

    public SearchResultParams(String query, String keyword, String sid) {
        this.query = query;
        this.keyword = keyword;
        this.sid = sid;
        this.pageName = "page_search_result";
    }

    public String getPageName() {
        return pageName;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSid() {
        return sid;
    }

    public String getQuery() {
        return query;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int idx){
        this.index = idx;
    }
}
