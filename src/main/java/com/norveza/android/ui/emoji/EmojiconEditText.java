/*
 * An edit text that turns emoji codes into images as the text changes, scanning only the newly
 * inserted range. commitEmoji and deleteBackward let the emoji panel insert code text or delete
 * one character through a lazily created input connection, as a keyboard would.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.norveza.support.global.app.AppConfig;

/**
 * This is class where user can input Emojis.
 *
 */
public class EmojiconEditText extends EditText {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private int emojiconSize;

    private InputConnection inputConnection;


    public EmojiconEditText(Context context) {
        super(context);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Emoji size defaults to the text size in pixels read at construction; setEmojiconSize
        // overrides it for later changes.
        emojiconSize = (int) getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (DEBUG) {
            Log.d("EmojiconEditText", "text = " + text + ",  start = " + start + ",  lengthBefore = " + lengthBefore + ", lengthAfter = " + lengthAfter);
        }
        // only detect a part
        int deltaLength = lengthAfter + start - lengthBefore;
        final Spannable spannable = getText();
        EmojiconHandler.replaceEmojis(getContext(), spannable, emojiconSize, start, deltaLength);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
    }

    /**
     * @param code emoji code
     */
    public void commitEmoji(String code) {
        if (inputConnection == null) {
            inputConnection = onCreateInputConnection(new EditorInfo());
        }

        if (inputConnection != null) {
            // A new cursor position of 1 puts the cursor just after the inserted code; the
            // insertion then fires onTextChanged, which turns the code into an image.
            inputConnection.commitText(code, 1);
        }
    }

    public void deleteBackward() {
        if (inputConnection == null) {
            inputConnection = onCreateInputConnection(new EditorInfo());
        }

        if (inputConnection != null) {
            // Only the key-down is sent, flagged as coming from the soft keyboard.
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            event = KeyEvent.changeFlags(event, event.getFlags()
                    | KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            inputConnection.sendKeyEvent(event);
        }
    }
}
