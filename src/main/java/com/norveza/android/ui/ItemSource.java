/*
 * Declares what a list needs for each position: its view, count, enabled state, item type and
 * layout. It also covers section headers, whose views are looked up by section index.
 */
package com.norveza.android.ui;

import android.view.View;
import android.view.ViewGroup;

public interface ItemSource {
    View getView(int position, View convertView, ViewGroup parent);
    int getCount();
    boolean isEnabled(int position);
    int getItemType(int position);
    int getItemLayout(int position);
    boolean isSectionHeader(int position);
    View getSectionHeaderView(int section, View convertView, ViewGroup parent);
}
