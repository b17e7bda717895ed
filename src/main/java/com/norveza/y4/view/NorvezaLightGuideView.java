/*
 * Full-screen guide overlay: it inflates its layout, keeps references to the bubble and icon
 * images, fills itself with the guide background colour, and dismisses itself when tapped
 * anywhere. The bubble position fields start at -1, and showComment is only stored by its setter.
 */
package com.norveza.y4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norveza.controller.main.R;

public class NorvezaLightGuideView  extends FrameLayout implements  View.OnClickListener {

    private ImageView lightBubble;
    private ImageView lightIcon;
    private ImageView setBubble;
    private ImageView setIcon;

    private int lightBubbleLeft = -1;
    private int lightBubbleTop = -1;

    private int setBubbleLeft= -1;
    private int setBubbleTop = -1;

    private boolean showComment;
    public NorvezaLightGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.y4_view_light_guide_layout, this);
        lightBubble = (ImageView) findViewById(R.id.y4_read_guide_light_bubble);
        lightIcon = (ImageView) findViewById(R.id.y4_read_guide_light_icon);
        setBubble = (ImageView) findViewById(R.id.y4_read_guide_set_bubble);
        setIcon = (ImageView) findViewById(R.id.y4_read_guide_set_icon);
        setBackgroundColor(getResources().getColor(R.color.y4_menu_light_guide_bg));
        setOnClickListener(this);
    }

    public void setShowcomment(boolean showcomment) {
        this.showComment = showcomment;
    }

    /**
     * Any tap on the overlay hides it with GONE, so it no longer takes up layout space.
     */
    @Override
    public void onClick(View v) {
        setVisibility(GONE);
    }
}
