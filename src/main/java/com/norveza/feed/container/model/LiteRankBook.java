/*
 * Holds a ranking module: module id, template name, title bar and a list of Ranks. Each rank is a
 * named ranking with a defaultChecked flag and its own list of Books, mirroring LiteCategoryBook
 * with rank names in place of category names.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class LiteRankBook {
    private int moduleId;
    private String displayTemplate;
    private TitleBar titlebar;
    private List<Ranks> ranks;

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

    public void setTitleBar(TitleBar titlebar) {
        this.titlebar = titlebar;
    }

    public TitleBar getTitleBar() {
        return titlebar;
    }

    public void setRanks(List<Ranks> ranks) {
        this.ranks = ranks;
    }

    public List<Ranks> getRanks() {
        return ranks;
    }


    /**
     * A static nested class, unlike the inner Ranks of LiteBookshopRecomBookList. defaultChecked
     * starts false, and nothing here limits how many ranks in the list have it set.
     */
    public static class Ranks {
        private String rankName;
        private boolean defaultChecked;
        private List<Books> books;

        public void setRankName(String rankName) {
            this.rankName = rankName;
        }

        public String getRankName() {
            return rankName;
        }

        public void setDefaultChecked(boolean defaultChecked) {
            this.defaultChecked = defaultChecked;
        }

        public boolean getDefaultChecked() {
            return defaultChecked;
        }

        public void setBooks(List<Books> books) {
            this.books = books;
        }

        public List<Books> getBooks() {
            return books;
        }

    }
}
