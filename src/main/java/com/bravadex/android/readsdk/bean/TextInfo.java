/*
 * Text string plus a list of integer character positions, returned by the facade's
 * getPageTextInfo; only the positions can be read back here.
 */
package com.bravadex.android.readsdk.bean;

import java.util.List;

public class TextInfo {
    private String text;
    private List<Integer> charPositions;

    public void setText(String text) {
        this.text = text;
    }

    public void setCharPositions(List<Integer> charPositions) {
        this.charPositions = charPositions;
    }

    public List<Integer> getCharPositions() {
        return charPositions;
    }
}
