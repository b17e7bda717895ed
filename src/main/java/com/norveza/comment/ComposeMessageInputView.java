/*
 * Builds a comment input bar from an emoji-capable text field, a face/keyboard toggle button, a
 * sliding emoji pager and a send button, all inflated into one FrameLayout. The view does not
 * detect the soft keyboard itself: the host must forward keyboard changes through
 * onKeyboardVisibilityChanged and layout passes through onLayoutChanged. User actions record the
 * wanted panel in actionState, and onLayoutChanged later applies it. onMeasure then forces the
 * height to the input row alone, or the input row plus the last keyboard height, so the emoji
 * pager takes the keyboard's place. Sends go to an OnSendListener flagged new or repeated by an
 * 8-second window.
 */
package com.norveza.comment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.emoji.Emoji;
import com.norveza.android.ui.emoji.EmojiSlidePageView;
import com.norveza.android.ui.emoji.EmojiconEditText;
import com.norveza.app.NorvezaApplication;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.support.appconfig.AppConfig;

public class ComposeMessageInputView extends FrameLayout {

    /**
     * Records which panel the last user action asked for. onLayoutChanged consumes SHOW_EMOJI or
     * SHOW_KEYBOARD once and resets it to UNKNOWN, so later layout passes do not reapply it.
     */
    private static enum ActionState {
        UNKNOWN, SHOW_EMOJI, SHOW_KEYBOARD
    }

    private EmojiconEditText inputEditText;

    private ImageView faceButton;

    /**
     * Only onKeyboardVisibilityChanged updates this. If the host never forwards keyboard changes,
     * dismissInputPanels never takes its keyboard branch.
     */
    private boolean mKeyboardShown;

    /**
     * Replaced in init by the commentReplyMax config value, with 200 as the fallback.
     */
    private int maxContentCount = 200;

    private boolean isChineseByteLengthMode;
    /**
     * True while faceButton shows the face drawable, which happens when the keyboard is up. The
     * click handler reads it to decide whether a tap means switch to emoji or switch to keyboard.
     */
    private boolean isFaceIconShown = false;

    private EmojiSlidePageView facePager;

    /**
     * -1 means no layout key is recorded yet. The first onLayoutChanged call stores its key as the
     * reference.
     */
    private int savedLayoutKey = -1;

    private ActionState actionState = ActionState.UNKNOWN;

    /**
     * Drives onMeasure: when true, the view grows by keyboardHeight to make room for the emoji
     * pager.
     */
    private boolean isFacePanelShown = false;

    private Button sendButton;

    private OnSendListener sendListener;

    /**
     * -1 until the first measure pass captures the height of the rl_input row.
     */
    private int inputAreaHeight = -1;

    private int keyboardHeight = -1;

    /**
     * Time of the last send reported as new; 0 means nothing has been sent yet.
     */
    private long lastSendTime = 0;

    public ComposeMessageInputView(Context context) {
        super(context);
        init(context);
    }

    public ComposeMessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ComposeMessageInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.layout_text_emoji_input_view, this);
        inputEditText = (EmojiconEditText) findViewById(R.id.et_send_message);
        inputEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field means the keyboard is wanted, so any pending emoji request is
                // replaced and the panel flag cleared.
                actionState = ActionState.SHOW_KEYBOARD;
                isFacePanelShown = false;

                if(event.getAction()==MotionEvent.ACTION_DOWN && sendListener != null){
                    sendListener.onInputTouched();
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // cursor placement work as usual.
                return false;
            }
        });
        faceButton = (ImageView) findViewById(R.id.btn_face);
        facePager = (EmojiSlidePageView) findViewById(R.id.book_comment_face_pager);
        facePager.prepare();
        sendButton = (Button) findViewById(R.id.btn_send);
        inputEditText.setEmojiconSize(CommonUtils.dip2px(
                NorvezaApplication.getContext(), 20));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    trySendMessage();
                }
            }
        });
        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFaceIconShown) {
                    CommonUtils.hideSoftInput(NorvezaApplication.getContext(),
                            inputEditText);
                    actionState = ActionState.SHOW_EMOJI;
                    // The flag is set at once, but the pager is only shown when onLayoutChanged
                    // later sees SHOW_EMOJI on the recorded layout key.
                    isFacePanelShown = true;
                } else {
                    CommonUtils.showSoftInput(NorvezaApplication.getContext(),
                            inputEditText);
                    actionState = ActionState.SHOW_KEYBOARD;
                    isFacePanelShown = false;
                }

                if (sendListener != null) {
                    sendListener.onFaceToggled();
                }
            }
        });
        facePager.setOnItemClickedListener(new EmojiSlidePageView.OnEmojiClickListener() {
            @Override
            public void onEmojiClicked(Emoji emoji) {
                // The pager's delete key removes backwards through the field instead of inserting
                // text.
                if (emoji.isDelete()) {
                    inputEditText.deleteBackward();
                } else {
                    inputEditText.commitEmoji(emoji.getCode());
                }
            }
        });
        inputEditText.addTextChangedListener(textWatcher);
        // The length filter and the hint below are built once from this value. A later
        // setMaxContentCount changes only the TextWatcher checks, not the filter or the hint.
        maxContentCount = AppConfig.getInt("commentReplyMax",
                maxContentCount);
        inputEditText
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                        maxContentCount) });
        setEmojiconEditTextHint(getContext().getString(
                R.string.write_book_comment_hint, maxContentCount));
    }

    private void trySendMessage() {
        // Example: the first send has lastSendTime 0, so it is reported as new and timestamped. A
        // non-empty send 3 s later is reported with isNewSend false and leaves the timestamp
        // alone. At 9 s it is new again and resets the timer. An empty message always takes the
        // new branch and resets the timer.
        if (lastSendTime != 0 && (System.currentTimeMillis() - lastSendTime) < 8 * 1000 && !TextUtils.isEmpty(getSendMessage())) {
            sendListener.onSendMessage(false, getSendMessage());
        } else {
            sendListener.onSendMessage(true, getSendMessage());
            lastSendTime = System.currentTimeMillis();
        }

    }

    /**
     * 获得发送的消息，默认只过滤左右空格
     */
    public String getSendMessage() {
        // Only leading and trailing whitespace is removed; inner spaces and line breaks are kept.
        return inputEditText.getText().toString().trim();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The enable check uses the trimmed text, so whitespace-only input counts as length 0
            // and keeps send disabled.
            String sendMessage = s.toString().trim();
            int wordLength;
            if (isChineseByteLengthMode) {
                wordLength = CommonUtils.getUtf8Length(sendMessage);
            } else {
                wordLength = sendMessage.length();
            }
            // Send is enabled only for lengths from 1 to maxContentCount inclusive; in byte mode
            // the length is the one CommonUtils.getUtf8Length reports.
            if (wordLength <= 0 || wordLength > maxContentCount) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike onTextChanged, this counts the untrimmed text, so surrounding spaces count
            // toward the limit for the warning toast.
            int more;
            int length;
            if (isChineseByteLengthMode) {
                //计算字节长度
                length = CommonUtils.getUtf8Length(s.toString());
            } else {
                //计算字符长度
                length = s.toString().length();
            }

            more = maxContentCount - length;
            if (more < 0) {
                int maxCount = maxContentCount;
                if(isChineseByteLengthMode){
                    // In byte mode the toast shows a character count. Integer division turns the
                    // default limit of 200 into 66.
                    maxCount=(maxCount/3);
                }
                ToastHelper.showShortToast(
                        "最多回复" + maxCount + "字噢~");
            }
        }

    };

    /**
     * Hiding only clears the flag and requests layout. onMeasure then sizes the view to the input
     * row alone, and that is what removes the pager's space.
     */
    private void setFacePanelVisible(boolean shouldShow) {
        if (shouldShow) {
            isFacePanelShown = true;
            facePager.show();
            requestLayout();
        } else {
            isFacePanelShown = false;
            requestLayout();
        }
    }

    public boolean isFacePanelShown() {
        return isFacePanelShown;
    }

    public boolean onBackPressed() {
        return dismissInputPanels();
    }

    /**
     * 隐藏输入相关面板
     *
     * @return 键盘显示时将其隐藏并返回true, 否则返回false
     */
    public boolean dismissInputPanels() {
        // The keyboard is handled before the emoji panel. Back first closes the keyboard and
        // reports it consumed. Closing the emoji panel still returns false, so the caller's own
        // back handling also runs.
        if (mKeyboardShown) {
            CommonUtils.hideSoftInput(NorvezaApplication.getContext(),
                    inputEditText);
            faceButton.setImageResource(R.drawable.book_comment_face_but);
            isFaceIconShown = true;
            return true;
        }
        if (isFacePanelShown()) {
            setFacePanelVisible(false);
            faceButton.setImageResource(R.drawable.book_comment_keyboard_but);
            isFaceIconShown = false;
        }
        return false;
    }

    /**
     * 聚焦输入框并弹出键盘
     */
    public void showKeyboard() {
        actionState = ActionState.SHOW_KEYBOARD;
        isFacePanelShown = false;
        inputEditText.requestFocus();
        CommonUtils.showSoftInput(NorvezaApplication.getContext(),
                inputEditText);
    }

    /**
     * Also stores the keyboard height that onMeasure reuses as the emoji pager's height. A shown
     * keyboard always hides the pager, so the two never take space at once.
     */
    public void onKeyboardVisibilityChanged(boolean shown, int keyboardHeight) {
        mKeyboardShown = shown;
        this.keyboardHeight = keyboardHeight;
        if (mKeyboardShown) {
            faceButton.setImageResource(R.drawable.book_comment_face_but);
            isFaceIconShown = true;
        } else {
            faceButton.setImageResource(R.drawable.book_comment_keyboard_but);
            isFaceIconShown = false;
        }

        if (shown) {
            setFacePanelVisible(false);
        }
    }

    /**
     * 设置CommentInput欲显示说明属性文字
     */
    public void setEmojiconEditTextHint(String smsHint) {
        inputEditText.setHint(smsHint);
    }

    /**
     * 设置输入框的输入法选项
     */
    public void setEmojiconEditTextImeOptions(int attr) {
        inputEditText.setImeOptions(attr);
    }

    /**
     * 设置发送按钮文字
     */
    public void setSendButtonText(String text) {
        if (sendButton != null) {
            sendButton.setText(text);
        }
    }

    /**
     * 清除输入内容
     */
    public void clearInput() {
        inputEditText.setText("");
    }

    /**
     * 设置发送按钮监听
     */
    public void setOnClickSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    /**
     * 设置是否是中文字节计数模式
     */
    public void setIsChineseByteLengthMode(boolean isChineseByteLengthMode) {
        this.isChineseByteLengthMode = isChineseByteLengthMode;
    }

    /**
     * 设置最大输入长度
     */
    public void setMaxContentCount(int maxContentCount) {
        this.maxContentCount = maxContentCount;
    }

    public void onLayoutChanged(ViewGroup rootView, int l, int t, int b,
                                int layoutKey) {

        // Layout passes with a different key from this first one are treated as transitional and
        // do not open the emoji pager.
        if (savedLayoutKey == -1) {
            savedLayoutKey = layoutKey;
        }

        // The pager opens only once the layout is back to the reference key, and only when an
        // emoji request is pending.
        if (layoutKey == savedLayoutKey && actionState == ActionState.SHOW_EMOJI) {
            actionState = ActionState.UNKNOWN;
            setFacePanelVisible(true);
            requestLayout();
            return;
        }

        // A keyboard request closes the pager on any layout key, since the keyboard takes its
        // place.
        if (actionState == ActionState.SHOW_KEYBOARD) {
            actionState = ActionState.UNKNOWN;
            setFacePanelVisible(false);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an input row of 120 px with an 800 px keyboard gives an exact height of 920 px
        // while the pager is shown. Before either height is known, the parent's spec is used
        // unchanged.
        if (isFacePanelShown) {
            if (keyboardHeight > 0 && inputAreaHeight > 0) {
                int heightSize = inputAreaHeight + keyboardHeight;
                if (heightSize > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize,
                            MeasureSpec.EXACTLY);
                }
            }
        } else {
            if (inputAreaHeight > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(inputAreaHeight,
                        MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Captured once, on the first pass, while the spec is still unforced, so later exact specs
        // never feed back into it.
        if (inputAreaHeight < 0) {
            View layoutInput = findViewById(R.id.rl_input);
            inputAreaHeight = layoutInput.getMeasuredHeight();
        }
    }

    /**
     * isNewSend is false for a repeat of a non-empty send within 8 seconds of the last new one, so
     * the receiver can treat it as a duplicate.
     */
    public interface OnSendListener {
        void onSendMessage(boolean isNewSend, String sendMessage);

        void onFaceToggled();

        void onInputTouched();
    }
}
