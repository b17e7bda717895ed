/*
 * Describes a recommendation module that holds a list of Ranks entries instead of books, each with
 * a title, a display info string, image URLs and a scheme. Alongside the list it keeps the module
 * id, template name, title bar and an int display style. All values are stored as given and read
 * back without checks.
 */
package com.norveza.feed.container.model;

import java.util.List;

public class LiteBookshopRecomBookList {
    private int moduleId;
    private String displayTemplate;
    private TitleBar titlebar;
    private List<Ranks> ranks;
    private int displayStyle;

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

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * Unlike the static Ranks in LiteRankBook, this is an inner class. Every instance is tied to
     * an enclosing LiteBookshopRecomBookList and must be created through one, as outer.new
     * Ranks().
     */
    public class Ranks {
        private String displayInfo;
        private String title;
        private List<String> imgUrls;
        private String scheme;

        public void setDisplayInfo(String displayInfo) {
            this.displayInfo = displayInfo;
        }

        public String getDisplayInfo() {
            return displayInfo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setImgUrls(List<String> imgUrls) {
            this.imgUrls = imgUrls;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(String scheme) {
            this.scheme = scheme;
        }

    }
}
