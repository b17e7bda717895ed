/*
 * A go-back button made of an inflated icon and text label. bindConfig styles the label from an
 * optional config: background colour, maximum width and text, each falling back to a default when
 * the config is null or the value is empty. It then loads the icon asynchronously if the config
 * has a URL. Clicks on either child go to one listener, set with setGoBackWidgetClickListener,
 * which receives the view that was clicked.
 */
package com.norveza.floatview.goback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.api.DisplayOptions;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.browser.jsapi.model.GoBackConfig;
import com.norveza.controller.main.R;

public class GoBackWidget extends FrameLayout implements View.OnClickListener {

    private ImageView iconView;
    private TextView textView;
    private GoBackClickListener clickListener;
    private GoBackConfig buttonConfig;

    public GoBackWidget(Context context) {
        super(context);
        initViews(context);
    }

    public GoBackWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GoBackWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The layout is inflated with this view as its root, so both children become direct
     * descendants and findViewById can reach them at once.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_go_back_widget, this, true);
        iconView = findViewById(R.id.go_back_icon);
        textView = findViewById(R.id.go_back_text);

        // Only the two children are clickable; a touch on the frame outside them reaches no
        // listener.
        textView.setOnClickListener(this);
        iconView.setOnClickListener(this);
    }

    /**
     * bindConfig can be called again with a new config; each call rebuilds the background and
     * resets the width and text.
     */
    public void bindConfig(GoBackConfig config) {
        this.buttonConfig = config;

        Drawable bg = createBackground(config);
        textView.setBackground(bg);

        // A null config or a width of zero or less falls back to 181dp, converted to pixels for
        // this screen. A config width is used as is, in pixels.
        int maxWidth = buttonConfig == null ? dipToPx(181f) : buttonConfig.getMaxWidth();
        if (maxWidth <= 0) {
            maxWidth = dipToPx(181f);
        }

        textView.setMaxWidth(maxWidth);

        String defText = getContext().getResources().getString(R.string.js_go_back_default_text);
        // The default string is used for a null config and for a null or empty button text.
        String btnText = config == null || TextUtils.isEmpty(config.getBtnText()) ? defText : config.getBtnText();
        textView.setText(btnText);

        // Without an icon URL the method stops here and leaves the icon's visibility as it was
        // before, either from the layout or from an earlier bind.
        if (config == null || TextUtils.isEmpty(config.getIconUrl())) {
            return;
        }

        // The callback can run after a later bindConfig call, so a slow earlier load can replace a
        // newer icon.
        ImageLoader.getInstance().load(config.getIconUrl(), new DisplayOptions() {
            @Override
            public void onImageLoaded(ImageLoadResult result) {
                super.onImageLoaded(result);
                // A null result leaves the icon untouched, while a result holding neither a
                // drawable nor a bitmap hides it.
                if (result == null) {
                    return;
                }

                // A drawable takes precedence over a bitmap when both are present.
                if (result.drawable != null) {
                    iconView.setImageDrawable(result.drawable);
                    iconView.setVisibility(View.VISIBLE);
                } else if (result.bitmap != null) {
                    iconView.setImageBitmap(result.bitmap);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if (clickListener != null) {
            clickListener.onBackClick(v);
        }
    }

    /**
     * The default fill is a single color across a left-to-right gradient, and a config color
     * replaces both ends. A config color that Color.parseColor cannot read keeps the default.
     */
    private Drawable createBackground(GoBackConfig config) {
        int startColor = Color.parseColor("#99000000");
        String sColorNight = config == null ? "" : config.getBgColor();
        if (!TextUtils.isEmpty(sColorNight)) {
            try {
                startColor = Color.parseColor(sColorNight);
            } catch (IllegalArgumentException e) {
                // Keep the default color.
            }
        }


        int endColor = startColor;
        String eColorNight = config == null ? "" : config.getBgColor();
        if (!TextUtils.isEmpty(eColorNight)) {
            try {
                endColor = Color.parseColor(eColorNight);
            } catch (IllegalArgumentException e) {
                // Keep the start color.
            }
        }

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setShape(GradientDrawable.RECTANGLE);

        // setCornerRadii takes x and y radii for each corner, in the order top-left, top-right,
        // bottom-right, bottom-left. Zeros on the left and the radius on the right give square
        // left corners and rounded right corners.
        float radius = getContext().getResources().getDimension(R.dimen.go_back_widget_radius);
        float[] radii = new float[8];
        radii[0] = 0;
        radii[1] = 0;
        radii[2] = radius;
        radii[3] = radius;
        radii[4] = radius;
        radii[5] = radius;
        radii[6] = 0;
        radii[7] = 0;
        drawable.setCornerRadii(radii);

        return drawable;
    }

    /**
     * Converts a dp value to pixels with the screen density; for example, at density 3.0, 181dp
     * becomes about 543px.
     */
    private int dipToPx(float dpValue) {
        return DisplayUtils.dip2px(getContext(), dpValue);
    }

    public void setGoBackWidgetClickListener(GoBackClickListener listener) {
        this.clickListener = listener;
    }

    public interface GoBackClickListener {
        void onBackClick(View view);
    }
}
