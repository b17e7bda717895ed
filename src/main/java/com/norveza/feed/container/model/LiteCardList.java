/*
 * Holds a card list module: a module id, a template name and a list of Cards, each with a title, a
 * scheme and an int display style.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class LiteCardList {
    /**
     * Style codes 1, 2 and 3 for Cards.displayStyle. Nothing in this class compares a card's style
     * with them, and an unset style reads as 0, which matches none of them.
     */
    public static final int STYLE_END = 1;
    public static final int STYLE_RANK = 2;
    public static final int STYLE_NEW = 3;
    private int moduleId;
    private String displayTemplate;
    private List<Cards> cards;

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setDisplayTemplate(String displayTemplate) {
        this.displayTemplate = displayTemplate;
    }

    public String getDisplayTemplate() {
        return displayTemplate;
    }

    public void setCards(List<Cards> cards) {
        this.cards = cards;
    }

    public List<Cards> getCards() {
        return cards;
    }

    /**
     * A static nested class, so cards can be created without a LiteCardList instance.
     */
    public static class Cards {
        private String title;
        private String scheme;
        private int displayStyle;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

        public String getScheme() {
            return scheme;
        }

        public void setDisplayStyle(int displayStyle) {
            this.displayStyle = displayStyle;
        }

        public int getDisplayStyle() {
            return displayStyle;
        }

    }
}
