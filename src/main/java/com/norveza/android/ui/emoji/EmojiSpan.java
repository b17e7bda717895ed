/*
 * Draws an emoji image inline in text as a square of the given size in pixels.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 *
 * Span to save an Emoji.
 */

class EmojiSpan extends DynamicDrawableSpan {

    private final int mSize;

    private Drawable mDrawable;

    public EmojiSpan(Context context, Drawable emojiDrawable, int size) {
        this.mSize = size;
        // Takes a fresh drawable from the shared state, so setting bounds here does not change the
        // cached image; emojiDrawable must not be null.
        this.mDrawable = emojiDrawable.getConstantState().newDrawable();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Drawable getDrawable() {
        if (mDrawable != null) {
            mDrawable.setBounds(0, 0, mSize, mSize);
        }
        return mDrawable;
    }
}
