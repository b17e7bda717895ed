/*
 * A text view that converts every emoji code in any text it is given into inline images before
 * display.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norveza.support.global.app.AppConfig;

/**
 * Shows text with emoji codes replaced by their images.
 *
 */
public class EmojiconTextView extends TextView {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private int emojiconSize;

    public EmojiconTextView(Context context) {
        super(context);
        init();
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Images match the text size in pixels read at construction, unless setEmojiconSize
        // changes it for later setText calls.
        emojiconSize = (int) getTextSize();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text becomes empty, and copying into a SpannableString lets spans be added whatever
        // type the caller passed.
        Spannable spannable = new SpannableString(text == null ? "" : text);
        EmojiconHandler.replaceEmojis(getContext(), spannable, emojiconSize, 0, spannable.length());
        // Always stored as NORMAL, whatever buffer type was requested.
        super.setText(spannable, BufferType.NORMAL);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }

}
