/*
 * Placeholder for a bookmark page with no data. It inflates the empty-shelf layout and wires its
 * button to open the main screen on the bookstore tab. Both shorter constructors chain to the
 * three-argument one, so init runs once per instance.
 */
package com.norveza.bookshelf.bookmark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.home.MainActivity;

/**
 * 书签页面无数据时的显示View
 */
public class EmptyView extends LinearLayout{

	public EmptyView(Context context) {
		this(context,null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		this(context, attrs ,0);
	}

	public EmptyView(final Context context,AttributeSet attrs, int defStyleAttr) {
		super(context,attrs,defStyleAttr);
		init(context);
	}

	private void init(final Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root places the layout's views inside this LinearLayout, so
		// findViewById below can reach the button.
		inflater.inflate(R.layout.view_bookshelf_empty, this);
		TextView goTostore = (TextView) findViewById(R.id.goto_store_btn);
		goTostore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入书城
				MainActivity.startWithTab(context,"tag_bookstore");
			}
		});
	}
}
