/*
 * Declares the callbacks a watcher receives for category filter items: the first loaded map of
 * items, later changes to that map, and whether the filter is shown.
 */
package com.norveza.category;

import com.bravadex.android.utils.watcher.Watcher;
import com.norveza.feed.container.model.CategoryFilter;

import java.util.HashMap;

public interface CategoryFilterCallback extends Watcher {
    void onFilterItemsLoaded(HashMap<String, CategoryFilter.Items> itemsHashMap);

    void onFilterItemsChanged(HashMap<String, CategoryFilter.Items> itemsHashMap);

    void setFilterVisible(boolean visible);
}
