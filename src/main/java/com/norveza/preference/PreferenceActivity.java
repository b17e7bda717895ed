/*
 * Renders a list of Preference rows in a ListView and routes taps on the rows. onCreate fills the
 * list from buildPreferenceItems; subclasses can later replace it with setPreferenceItems or
 * rebuild it with refreshData. A tap goes first to intercept, and the row's own performClick runs
 * only when intercept returns false.
 */
package com.norveza.preference;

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

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceActivity extends ActionBarActivity implements Preference.ValueGuard {
    private PreferenceAdapter adapter;
    private List<Preference> preferenceItems;
    protected FrameLayout bottomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preference_root);
        adapter = new PreferenceAdapter(this);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);

        ListView listView = (ListView) findViewById(R.id.preference_listview);

        // A transparent selector and zero-height dividers remove the ListView's own highlight and
        // dividers.
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Preference preference = (Preference) adapter.getItem(position);
                if (preference != null) {
                    if (intercept(preference)) {
                        return;
                    }
                    preference.performClick(view);
                }
            }
        });

        // Called inside onCreate, so any subclass fields set after super.onCreate are not yet
        // available here.
        preferenceItems = buildPreferenceItems();
        adapter.setItems(preferenceItems);
    }

    protected void setBottomView(View bottomView){
        if (bottomView == null){
            return;
        }
        // A view can have only one parent, so any earlier bottom views are removed and the new
        // view is detached from its old parent before it is added.
        bottomLayout.removeAllViews();
        ViewParent parent = bottomView.getParent();
        if (parent != null){
            ViewGroup viewGroup = ((ViewGroup)parent);
            viewGroup.removeView(bottomView);
        }
        bottomLayout.addView(bottomView);

    }

    protected abstract List<Preference> buildPreferenceItems();

    /**
     * 刷新列表项
     */
    protected void refreshData() {
        preferenceItems = buildPreferenceItems();
        if (adapter != null) {
            adapter.setItems(preferenceItems);
        }
    }

    /**
     * 设置Preference列表项
     */
    protected void setPreferenceItems(final List<Preference> items) {
        // Keeps the same list instance and copies the rows into it, so findPreferenceByKey sees
        // them. The adapter must exist, so call this only after onCreate.
        if (preferenceItems == null) {
            preferenceItems = new ArrayList<>();
        }
        preferenceItems.clear();
        preferenceItems.addAll(items);
        adapter.setItems(preferenceItems);
    }

    /**
     * 获取指定键的Preference列表项
     */
    protected Preference findPreferenceByKey(String key) {
        // A null or empty key, or no items yet, returns null; when keys repeat, the first matching
        // row wins.
        if (!TextUtils.isEmpty(key) && preferenceItems != null) {
            for (Preference p : preferenceItems) {
                if (TextUtils.equals(key, p.getKey())) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * ValueGuard hook that accepts every new value unless a subclass overrides it.
     */
    @Override
    public boolean accept(Preference preference, Object newValue) {
        return true;
    }

    /**
     * 用来拦截默认的preference的处理
     */
    protected boolean intercept(Preference preference) {
        return false;
    }
}
