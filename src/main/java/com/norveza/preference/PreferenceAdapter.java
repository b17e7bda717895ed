package com.norveza.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of a PreferenceActivity; each row draws itself.
 */
public class PreferenceAdapter extends BaseAdapter {

    private final List<Preference> items = new ArrayList<>();

    public PreferenceAdapter(Context context) {
    }

    public void setItems(List<Preference> preferences) {
        items.clear();
        if (preferences != null) {
            items.addAll(preferences);
            for (Preference preference : preferences) {
                preference.attach(this);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(convertView, parent);
    }
}
