package com.norveza.feed.container.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravadex.android.utils.watcher.WatcherManager;
import com.google.gson.Gson;
import com.norveza.android.ui.widget.LabelsView;
import com.norveza.category.CategoryFilterCallback;
import com.norveza.controller.main.R;
import com.norveza.feed.container.model.CategoryFilter;
import com.norveza.feed.container.source.FeedModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** A category page's filter row: tapping a label chooses that item for its key and tells the page. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFilterViewTest {

    private final HashMap<String, CategoryFilter.Items> changed = new HashMap<>();
    private final CategoryFilterCallback page = new CategoryFilterCallback() {
        @Override
        public void onFilterItemsLoaded(HashMap<String, CategoryFilter.Items> itemsHashMap) {
        }

        @Override
        public void onFilterItemsChanged(HashMap<String, CategoryFilter.Items> itemsHashMap) {
            changed.clear();
            changed.putAll(itemsHashMap);
        }

        @Override
        public void setFilterVisible(boolean visible) {
        }
    };

    @After
    public void tearDown() {
        WatcherManager.unregister(page);
    }

    private static LabelsView findLabels(View view) {
        if (view instanceof LabelsView) {
            return (LabelsView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LabelsView found = findLabels(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappingALabelChoosesItAndTellsThePage() {
        WatcherManager.register(page);
        CategoryFilter filter = new Gson().fromJson("{\"filters\":[{\"key\":\"secondCategoryId\",\"items\":["
                + "{\"id\":1,\"title\":\"悬疑\",\"desc\":\"悬疑\",\"prefixDesc\":\"分类\"},"
                + "{\"id\":2,\"title\":\"科幻\",\"desc\":\"科幻\",\"prefixDesc\":\"分类\"}]}]}", CategoryFilter.class);
        CategoryFilterView view = new CategoryFilterView(RuntimeEnvironment.getApplication());
        view.bind(new FeedModule<>("1", "NativeTag", filter), 0);

        LabelsView labels = findLabels(view);
        assertEquals(2, labels.getChildCount());
        assertNull(changed.get("secondCategoryId"));

        labels.getChildAt(1).performClick();
        assertEquals(2, changed.get("secondCategoryId").getId());
        assertEquals("分类：科幻", ((TextView) view.findViewById(R.id.tag_text)).getText().toString());

        // The chosen label stays chosen when tapped again.
        labels.getChildAt(1).performClick();
        assertEquals(true, labels.getChildAt(1).isSelected());
        assertEquals(false, labels.getChildAt(0).isSelected());
    }
}
