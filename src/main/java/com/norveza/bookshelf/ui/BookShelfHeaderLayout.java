/*
 * Header container for the bookshelf that stacks its children vertically and sets a fixed
 * accessibility content description. The two-argument constructor delegates with a default style
 * of 0.
 */
package com.norveza.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

class BookShelfHeaderLayout extends LinearLayout {

	public BookShelfHeaderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookShelfHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setContentDescription("书架头部区域");
	}
}
