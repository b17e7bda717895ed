/*
 * Lays out a template title row with a left title and a right link made of text and an icon,
 * inflated from its own layout. setTexts fills both texts and shows the icon only next to
 * non-empty right text, and setColor tints the title from a hex string. addRightView replaces the
 * link with a custom view pinned to the right edge.
 */
package com.norveza.feed.container.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;

/**
 * 模版标题栏view
 */
public class TitleBarView extends RelativeLayout {

    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView rightIconView;

    public TitleBarView(Context context) {
        super(context);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_template_title_bar, this, true);
        leftTextView = findViewById(R.id.tpl_titlebar_left_text);
        rightTextView = findViewById(R.id.tpl_titlebar_right_text);
        rightIconView = findViewById(R.id.tpl_titlebar_right_icon);

        Typeface tf = FeedLayoutUtils.getTypeface();
        // The shared feed typeface applies to the left title only and is skipped when
        // FeedLayoutUtils returns null.
        if (tf != null) {
            leftTextView.setTypeface(tf);
        }
    }

    public void setTexts(String leftText, String rightText) {
        leftTextView.setText(leftText);
        rightTextView.setText(rightText);
        // The icon follows the right text: empty or null text hides it.
        if (TextUtils.isEmpty(rightText)) {
            rightIconView.setVisibility(GONE);
        } else {
            rightIconView.setVisibility(VISIBLE);
        }
    }

    public void setColor(String titleTheme) {
        try {
            // Only strings that start with "#" are parsed. A malformed value such as "#12" makes
            // parseColor throw, which is caught, so the current colour stays.
            if (!TextUtils.isEmpty(titleTheme) && titleTheme.startsWith("#")) {
                int color = Color.parseColor(titleTheme);
                leftTextView.setTextColor(color);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setRightTextClickListener(OnClickListener onClickListener) {
            rightTextView.setOnClickListener(onClickListener);
    }

    public void addRightView(View rightView) {
        if (rightView == null) {
            return;
        }
        // The default link is hidden, but its click listener stays set on the hidden text.
        rightTextView.setVisibility(GONE);
        rightIconView.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams oldParams = rightView.getLayoutParams();
        // The custom view keeps its own width and height when it already has params; otherwise it
        // wraps its width and fills the height.
        if (oldParams != null) {
            params.width = oldParams.width;
            params.height = oldParams.height;
        }
        // Centred vertically and pinned to the parent's right edge.
        params.addRule(CENTER_VERTICAL, 1);
        params.addRule(ALIGN_PARENT_RIGHT, 1);
        addView(rightView, params);
    }

    public void setRightIcon(String icon) {
    }
}
