/*
 * Full-size overlay that inflates the loading layout into itself and starts hidden. show makes it
 * visible and raises it above its siblings, and dismiss hides it again.
 */
package com.norveza.controller.ad.common.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norveza.controller.ad.common.R;

public class CommonLoadingView extends FrameLayout {

    public CommonLoadingView(final Context context) {
        super(context);
        init(context);
    }

    public CommonLoadingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonLoadingView(final Context context, final AttributeSet attrs,
                             final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_loading, this);
        // Gives the view match-parent size in both directions, so it fills the parent when added
        // with addView(view) and no params of its own.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    public void setBackgourndColor(final int color){
        // The argument is a color resource id, not an ARGB value, because it is resolved through
        // getResources().getColor.
        setBackgroundColor(getResources().getColor(color));
    }

    public void show(){
        setVisibility(View.VISIBLE);
        // Moves this view to the end of its parent's child order, so it draws over siblings added
        // after it.
        bringToFront();
    }

    public void dismiss(){
        setVisibility(View.GONE);
    }

}
