/*
 * Holds a status code, query text and suggestion rows, readable only through getters; rows starts
 * as an empty list rather than null.
 */
package com.norveza.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookSearchSuggestionBean implements Serializable {

    private int status;
    private String wd;

    private List<SuggestionWord> rows = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public String getWd() {
        return wd;
    }

    public List<SuggestionWord> getRows() {
        return rows;
    }

}
