/*
 * Menu content view holding a ListView that fills the view and is backed by a MenuItemAdapter. A
 * tap on an enabled row calls that item's own click listener. For items added through
 * PopupMenu.addMenuItem, that listener is the wrapper that dismisses the menu and forwards the
 * click. PopupMenu drives this view through setItems and the OnMenuSetChangedListener callbacks,
 * which only refresh the adapter.
 */
package com.norveza.android.ui.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * Overflow style menu view.
 *
 */
public class OverflowMenuView extends MenuView implements
		PopupMenu.OnMenuSetChangedListener {
	private ListView mListView;
	private MenuItemAdapter adapter;

	public OverflowMenuView(Context context) {
		super(context);
		init(context);
	}

	public OverflowMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The adapter is created before the try, so setItems still works if building the list throws.
	 * In that case no list is added and getListView returns null.
	 */
	private void init(Context context) {
		adapter = new MenuItemAdapter(getContext());
		try {
			mListView = new ListView(context);
			mListView.setAdapter(adapter);
			//分割线
			mListView.setDividerHeight(0);
			// A transparent selector, so the list draws no highlight of its own on press.
			mListView.setSelector(new ColorDrawable(0));
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MenuItem item = (MenuItem) adapter.getItem(position);
					// Taps on disabled items are ignored, even though the row still receives the
					// click.
					if (item != null && item.isEnabled()) {
						dispatchItemClick(item);
					}
				}
			});
			addView(mListView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Throwable ex){
		}
	}

	@Override
	public void setItems(List<MenuItem> menuItems) {
		adapter.setData(menuItems);
		adapter.notifyDataSetChanged();
	}

	private void dispatchItemClick(MenuItem item) {
		MenuItem.OnMenuItemClickListener listener = item.getClickListener();
		if (listener != null) {
			listener.onClick(item);
		}
	}

	/**
	 * Both callbacks redraw every row from the adapter's copy of the items. Items added or removed
	 * since the last setItems appear only after setItems runs again.
	 */
	@Override
	public void onMenuSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMenuItemChanged(MenuItem item) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

    public ListView getListView() {
        return mListView;
    }
}
