/*
 * Text and display flags for a page tip; the text defaults to an empty string so readers of it
 * need no null check unless a caller sets null.
 */
package com.norveza.reader.extensions;

/**
 * 提示文案
 */
public class PageTipInfo {

    private String text = "";

    private boolean highlight;

    /**
     * Only the monthly-expired tip turns this on.
     */
    private boolean showAction;

    public void setShowAction(boolean showAction) {
        this.showAction = showAction;
    }

    public boolean isShowAction() {
        return showAction;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
