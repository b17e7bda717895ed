package com.norveza.feed.container.model;

import java.util.List;

/**
 * A module's title bar: title, its colour, left icon, right text with its scheme, the tabs and the
 * right icon bars.
 */
public class TitleBar {
    private String title;
    private String titleTheme;
    private String leftIcon;
    private String rightText;
    private String scheme;
    private List<Tabs> tabs;
    private List<RightIconBar> rightIconBar;

    public String getTitle() {
        return title;
    }

    public String getTitleTheme() {
        return titleTheme;
    }

    public String getLeftIcon() {
        return leftIcon;
    }

    public String getRightText() {
        return rightText;
    }

    public String getScheme() {
        return scheme;
    }

    public List<Tabs> getTabs() {
        return tabs;
    }

    public List<RightIconBar> getRightIconBar() {
        return rightIconBar;
    }

    /**
     * One tab: its name and title, icon, scheme, the gender column it stands for and whether it is
     * checked at first.
     */
    public static class Tabs {
        private String name;
        private String title;
        private String imgUrl;
        private String scheme;
        private String columnGender;
        private boolean defaultChecked;

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getScheme() {
            return scheme;
        }

        public String getColumnGender() {
            return columnGender;
        }

        public boolean getDefaultChecked() {
            return defaultChecked;
        }
    }

    public static class RightIconBar {
        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
