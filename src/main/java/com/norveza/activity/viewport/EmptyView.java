/*
 * Shows a placeholder for empty content: an icon, a main text and an action button inflated from a
 * layout into this frame. Callers either use the individual setters or fill a Params builder and
 * pass it to setParams, which applies its fields in one go. show makes the view visible and raises
 * it above its siblings, and dismiss sets it to GONE.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.norveza.controller.ui.R;

public class EmptyView extends FrameLayout {
    private ImageView iconView;
    private TextView buttonView;
    private TextView mainTextView;

    public EmptyView(Context context) {
        super(context);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly, so the lookups
     * below search those children.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty_layout, this);
        iconView = (ImageView)findViewById(R.id.empty_icon_image);
        mainTextView = (TextView)findViewById(R.id.empty_text_main);
        TextView subTextView = (TextView)findViewById(R.id.empty_text_sub);
        buttonView = (TextView)findViewById(R.id.empty_action_button);
    }

    public void setParams(Params params) {
        if (params == null) {
            return;
        }

        Context context = getContext();
        setIconImage(params.iconRes);
        // Text resources are applied only when positive, so a zero id leaves earlier text in
        // place; the icon, the listener and both visibilities are always overwritten, even with a
        // null listener.
        if (params.emptyTextRes > 0) {
            setEmptyText(context.getString(params.emptyTextRes));
        }
        if (params.buttonTextRes > 0) {
            setButtonText(context.getString(params.buttonTextRes));
        }
        setButtonClickListener(params.buttonClickListener);
        setIconVisible(params.iconVisible);
        setButtonVisible(params.buttonVisible);

        // Size applies only when both dimensions are positive; one alone is ignored.
        if (params.iconWidth > 0 && params.iconHeight > 0) {
            setIconSize(params.iconWidth, params.iconHeight);
        }
    }

    public void setIconSize(int iconWidth, int iconHeight) {
        if (iconView == null) {
            return;
        }

        // The cast assumes the icon sits inside a LinearLayout in the inflated layout; any other
        // parent type throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iconView.getLayoutParams();
        if (lp != null) {
            lp.width = iconWidth;
            lp.height = iconHeight;
            iconView.setLayoutParams(lp);
        }
    }

    public void setIconImage(int resId) {
        DynamicAttrs.setSrcTint(iconView.getContext(), iconView, resId);
    }

    public void setEmptyText(String text) {
        mainTextView.setText(text);
    }

    public void setButtonText(String text) {
        buttonView.setText(text);
    }

    public void setButtonClickListener(OnClickListener l) {
        buttonView.setOnClickListener(l);
    }

    public void setIconVisible(boolean visible) {
        iconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setButtonVisible(boolean visible) {
        buttonView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // bringToFront moves this view to the top of its parent's child order so it draws over
        // sibling content.
        bringToFront();
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for text it cannot parse.
     */
    public void setButtonTextColor(String color){
        buttonView.setTextColor(Color.parseColor(color));
    }

    public void setMainTextColor(String color){
        mainTextView.setTextColor(Color.parseColor(color));
    }

    /**
     * Builder for setParams; zero ints mean unset, the icon starts visible and the button starts
     * hidden.
     */
    public static class Params {
        int iconRes;
        int emptyTextRes;
        int buttonTextRes;
        OnClickListener buttonClickListener;
        boolean iconVisible = true;
        boolean buttonVisible;
        int iconWidth;
        int iconHeight;

        public Params setIcon(int resId) {
            iconRes = resId;
            // Example: setIcon(0) hides the icon, while any positive id shows it.
            iconVisible = iconRes > 0;
            return this;
        }

        public Params setIconWidth(int width) {
            iconWidth = width;
            return this;
        }

        public Params setIconHeight(int height) {
            iconHeight = height;
            return this;
        }

        public Params setEmptyText(int resId) {
            emptyTextRes = resId;
            return this;
        }

        public Params setButtonText(int resId) {
            buttonTextRes = resId;
            // Button visibility follows the text, so call setButtonVisibleFlag after this to
            // override it; the later call wins.
            buttonVisible = buttonTextRes > 0;
            return this;
        }

        public Params setButtonClickListener(OnClickListener l) {
            buttonClickListener = l;
            return this;
        }

        public Params setButtonVisibleFlag(boolean visible) {
            buttonVisible = visible;
            return this;
        }
    }
}
