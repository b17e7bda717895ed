/*
 * Draws the footer as an optional icon followed by a countdown text, sized to a height taken from
 * the reader parameters. `FooterExtension` fills the icon and text once, then feeds remaining
 * seconds through `updateRemaining`. The text is rewritten only when the rounded-up minute count
 * changes. `updateParams` must supply a non-zero height before `layout` positions anything,
 * because until then every layout call returns early. Colours follow the current skin, and a line
 * is drawn across the text's width using the text paint.
 */
package com.norveza.reader.extensions.footer.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.text.Layout;
import android.view.Gravity;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.view2.ImageWidget;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.page.PageDrawHandler;
import com.norveza.controller.main.R;
import com.norveza.y4.skin.ReaderSkinResources;

public class CountdownFooterView extends AbstractFooter {

    private ImageWidget iconView;
    private TextWidget textView;

    /**
     * Starts at -1 so the first `updateRemaining` call always counts as a change, even for zero
     * minutes.
     */
    private int lastMinutes = -1;

    /**
     * Zero until `updateParams` runs; `layout` treats zero as "not ready yet".
     */
    private int footerHeight;
    private int padding;

    private int remainingSeconds;

    public CountdownFooterView(Context context, Reader reader, PageDrawHandler pageBuilder, ReadBookInfo readBookInfo) {
        super(context, reader, pageBuilder, readBookInfo);
        padding = DeviceUtils.dip2px(context, 4);
    }

    @Override
    public void setIcon(int resId) {
        if (iconView != null) {
            return;
        }

        if (resId > 0) {
            int size = DeviceUtils.dip2px(mReader.getContext(), 12);
            iconView = new ImageWidget(mReader.getContext());
            iconView.setImageResource(resId);
            iconView.setBounds(0, 0, size, size);
            addWidget(iconView);

            layout();
        }
    }

    @Override
    public void setText(String text) {
        if (textView != null) {
            return;
        }
        textView = new TextWidget(mReader.getContext());
        textView.setGravity(getGravity());
        textView.setTextSize(12);
        textView.setAlignment(Layout.Alignment.ALIGN_CENTER);
        textView.setText(text);
        addWidget(textView);

        layout();
    }

    @Override
    protected boolean updateRemaining(int seconds) {
        remainingSeconds = seconds;
        // Rounds up to whole minutes, so 61 seconds shows as 2 minutes and 1 to 60 seconds as 1
        // minute. Only 0 seconds or less gives 0 minutes.
        int minutes = (int) Math.ceil(seconds * 1f / 60f);
        if (minutes != lastMinutes) {
            lastMinutes = minutes;

            if (textView != null) {
                textView.setText(formatTime(minutes));
                layout();
            }

            return true;
        }
        return false;
    }

    /**
     * Splits minutes into hours and remaining minutes, so 125 gives hours 2 and minutes 5,
     * rendered as "2", the hour string, "5", the minute string. Exactly 0 yields the free-time
     * string instead.
     */
    private String formatTime(int minutes) {
        int hours = minutes / 60;
        minutes = minutes - hours * 60;
        if (minutes == 0 && hours == 0) {
            return getContext().getString(R.string.read_for_free_time);
        }

        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append(getContext().getString(R.string.hour));
        }
        builder.append(minutes).append(getContext().getString(R.string.minute));
        return builder.toString();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * Sets the footer width to padding plus icon width plus measured text width, with the full
     * footer height. The icon goes at the left and the text after the icon's right edge plus
     * padding.
     */
    private void layout() {
        if (footerHeight == 0) {
            return;
        }

        int iconSize = iconView != null ? iconView.getWidth() : 0;
        int textWidth = textView != null ? textView.getMeasuredWidth() : 0;
        setBounds(0, 0, padding + iconSize + textWidth, footerHeight);

        if (iconView != null) {
            iconView.setBounds(0, iconTop(), iconSize, iconSize);
        }

        if (textView != null) {
            int l = 0;
            if (iconView != null) {
                l += iconView.getRight();
            }
            textView.setBounds(l + padding, 0, textWidth, footerHeight);
        }
    }

    /**
     * With footer height 40 px, icon 36 px and 1 dp = 3 px, BOTTOM gives 40 - 36 - 3 = 1 and
     * CENTER gives (40 - 36) / 2 = 2. Both results are clamped at 0, and any other gravity pins
     * the icon to the top.
     */
    private int iconTop() {
        int gravity = getGravity();
        if (gravity == Gravity.BOTTOM) {
            return Math.max(0, footerHeight - iconView.getWidth() - DeviceUtils.dip2px(getContext(), 1));
        }
        if (gravity == Gravity.CENTER) {
            return Math.max(0, (footerHeight - iconView.getWidth()) / 2);
        }
        return 0;
    }

    @Override
    public void updateParams(ReaderParams readerParams) {
        // The footer height is the parameters' right content padding converted from dp, and a
        // change triggers relayout before recolouring.
        int height = DeviceUtils.dip2px(getContext(), readerParams.getContentPaddingRight());
        if (height != footerHeight) {
            footerHeight = height;
            layout();
        }

        int textColor = ReaderSkinResources.getColorC3();

        if (textView != null) {
            textView.setTextColor(textColor);
        }

        if (iconView != null && iconView.getDrawable() != null) {
            // SRC_IN tints the icon's opaque pixels with the same skin colour as the text.
            iconView.getDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textView != null) {
            int lineY = lineY();
            canvas.drawLine(textView.getLeft(), lineY, textView.getRight(), lineY, textView.getTextPaint());
        }
    }

    /**
     * Picks the line's vertical position by gravity: the footer bottom for BOTTOM, the text's
     * lower edge around the view centre for CENTER, and otherwise the top.
     */
    private int lineY() {
        int gravity = getGravity();
        if (gravity == Gravity.BOTTOM) {
            return Math.max(0, footerHeight);
        }
        if (gravity == Gravity.CENTER) {
            return (getHeight() + textView.getMeasuredHeight()) / 2;
        }
        return 0;
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);

        if (textView != null) {
            textView.setGravity(gravity);
        }
        // Relayout is needed because the icon's vertical position depends on gravity.
        layout();
    }
}
