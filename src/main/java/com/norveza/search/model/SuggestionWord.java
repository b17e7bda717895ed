/*
 * Holds one suggestion's book name, exposed only through a getter.
 */
package com.norveza.search.model;

public class SuggestionWord {

    private String bookname;

    public String getBookname() {
        return bookname;
    }

}
