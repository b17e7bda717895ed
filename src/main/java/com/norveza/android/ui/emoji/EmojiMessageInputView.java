/*
 * Hosts the emoji pager and sends its taps to an EmojiconEditText: the delete entry removes one
 * character backward, and any other entry commits its code text. Pages load during construction
 * through prepare. Its height is either measured normally or forced to a fixed value.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EmojiMessageInputView extends FrameLayout {

    private EmojiSlidePageView slidePageView;

    private EmojiconEditText emojiconEditText;

    private boolean pendingFlag = false;
    private int pendingIndex = -1;

    private OnActionStateChangeListener actionStateListener;

    public enum ActionState {
        UNKNOWN,
        SHOW_EMOJI,
        SHOW_KEYBOARD
    }

    private ActionState actionState = ActionState.UNKNOWN;

    private boolean fixedHeightEnabled = false;
    private int fixedHeight = -1;


    public EmojiMessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiMessageInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Must be set before the first emoji tap, since the click handler calls it without a null
     * check.
     */
    public void setEmojiconEditText(EmojiconEditText emojiconEditText) {
        this.emojiconEditText = emojiconEditText;
    }

    public void setOnActionStateChangeListener(OnActionStateChangeListener actionStateListener) {
        this.actionStateListener = actionStateListener;
    }

    private void init(Context context) {
        slidePageView = new EmojiSlidePageView(context);
        slidePageView.prepare();
        slidePageView.setOnItemClickedListener(new EmojiSlidePageView.OnEmojiClickListener() {

            @Override
            public void onEmojiClicked(Emoji emoji) {
                // Delete entries carry no code, so they are checked before commitEmoji.
                if (emoji.isDelete()) {
                    emojiconEditText.deleteBackward();
                } else {
                    emojiconEditText.commitEmoji(emoji.getCode());
                }
            }
        });

        addView(slidePageView);
    }

    public interface OnActionStateChangeListener {

    }

    /**
     * When fixed height is enabled with a positive value, for example 600, the height spec becomes
     * exactly 600 px while the width spec passes through. When it is enabled with a value of 0 or
     * less, or disabled, the view measures with the parent's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int targetHeight = 0;
        if (fixedHeightEnabled) {
            if (fixedHeight > 0) {
                targetHeight += fixedHeight;

                int measureSpec = MeasureSpec.makeMeasureSpec(targetHeight,
                        MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, measureSpec);
                return;
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
