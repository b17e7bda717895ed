/*
 * GridView that, while wrapping is enabled, measures itself tall enough for all its rows instead
 * of the height its parent offers. setWrapContentEnabled(false) restores normal measuring.
 */
package com.norveza.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.GridView;

public class WrapContentGridView extends GridView{

	private boolean wrapContent = true;
	private boolean measuring = false;
	
	public WrapContentGridView(Context context) {
		super(context);
	}
	
	public WrapContentGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public WrapContentGridView(Context context, AttributeSet attrs,
            int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setWrapContentEnabled(boolean enabled){
		this.wrapContent = enabled;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		this.measuring = true;
		if(this.wrapContent){
			// AT_MOST with a very large size lets GridView size itself to all rows. The value is
			// shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
			int expandSpec = MeasureSpec.makeMeasureSpec(
	                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
		}else{
		
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		this.measuring = false;
		// A NullPointerException from the framework layout is logged and swallowed instead of
		// propagating.
		try {
			super.onLayout(changed, left, top, right, bottom);
		} catch (NullPointerException e) {
			Log.e("WrapContentGridView", "super.onLayout is NullPointerException");
		}
	}
}
