package com.norveza.feed.container.model;

import java.util.List;

/**
 * "NativeTag" module: the category page's filters, each a key with its items to choose from.
 */
public class CategoryFilter {
    private List<Filter> filters;

    public List<Filter> getFilters() {
        return filters;
    }

    public static class Filter {
        private String key;
        private List<Items> items;

        public String getKey() {
            return key;
        }

        public List<Items> getItems() {
            return items;
        }
    }

    /**
     * One choice: its id (0 for "all"), title and the descriptions the filter bar shows.
     */
    public static class Items {
        private long id;
        private String title;
        private String desc;
        private String prefixDesc;

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrefixDesc() {
            return prefixDesc;
        }
    }
}
