/*
 * Base screen for settings lists. onCreate inflates a ListView with a transparent selector and no
 * dividers, asks the subclass for its rows through createPreferenceItems and hands them to
 * PreferenceAdapter. A row tap goes first to interceptItemClick and reaches the row's performClick
 * only when that returns false, so subclasses can take over clicks. setBottomView places an
 * optional view below the list.
 */
package com.norveza.activity.preference;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norveza.activity.ActionBarActivity;
import com.norveza.controller.main.R;

import java.util.List;

/**
 * 偏好的 Activity 父类。
 */
public abstract class PreferenceActivity extends ActionBarActivity
        implements PreferenceItem.ChangeListener{
    private static final String TAG = PreferenceActivity.class.getSimpleName();

    private PreferenceAdapter adapter;
    protected FrameLayout bottomLayout;

    private List<PreferenceItem> preferenceItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preference_root);

        adapter = new PreferenceAdapter(this);

        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        ListView listView = (ListView) findViewById(R.id.preference_listview);

        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceItem preferenceItem = (PreferenceItem) adapter.getItem(position);
                if (preferenceItem != null && !interceptItemClick(preferenceItem)) {
                    preferenceItem.performClick(view);
                }
            }
        });

        preferenceItems = createPreferenceItems();
        adapter.setItems(preferenceItems);
    }

    /**
     * A null view is ignored. Otherwise any earlier bottom content is cleared and the view is
     * detached from its current parent first, because Android throws IllegalStateException when a
     * view that already has a parent is added to another group.
     */
    protected void setBottomView(View bottomView) {
        if (bottomView == null) {
            return;
        }
        bottomLayout.removeAllViews();
        ViewParent parent = bottomView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(bottomView);
        }
        bottomLayout.addView(bottomView);
    }

    /**
     * 创建 {@link PreferenceItem} 列表对象。
     */
    protected abstract List<PreferenceItem> createPreferenceItems();

    /**
     * 重新加载列表项。
     */
    protected void reloadItems() {
        // Rebuilds the rows from scratch. The adapter check covers calls made before onCreate has
        // created it.
        preferenceItems = createPreferenceItems();
        if (adapter != null) {
            adapter.setItems(preferenceItems);
        }
    }

    /**
     * 按 key 查找列表项。
     */
    protected PreferenceItem findItemByKey(String key) {
        // A null or empty key returns null. Otherwise the first row in the current list with a
        // matching key is returned, so with duplicate keys the later rows are never found.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (preferenceItems != null) {
            for (PreferenceItem item : preferenceItems) {
                if (TextUtils.equals(key, item.getKey())) {
                    return item;
                }
            }
        }
        return null;
    }

    protected boolean interceptItemClick(PreferenceItem item) {
        return false;
    }

    /**
     * Returns true for any change; subclasses override this to act on the new value.
     */
    @Override
    public boolean onPreferenceChanged(PreferenceItem sender, Object newValue) {
        return true;
    }
}
