/*
 * A search box: a RelativeLayout around an inflated EditText and a delete button, which reports
 * input to an InputCallback. Enter on key-up, and the search, done, go and send editor actions,
 * submit the current text. Every edit refreshes the delete button and reports the new text, and
 * the delete button resets the field and then calls onClear. updateViews updates the delete button
 * only when mStatus is 1, 2 or 3, and it also writes the text into the field when ignoreInputView
 * is false.
 */
package com.norveza.search.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.controller.main.R;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

/**
 * 搜索输入组件
 */
public class SearchInputView extends RelativeLayout {

    /**
     * Gates the debug logging in the editor-action handler and in updateViews.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;
    private InputCallback callback;

    private EditText editText;

    private View deleteButton;

    /**
     * 1 and 2 also move focus in setStatus; any value outside 1 to 3 leaves the delete button as
     * it is in updateViews.
     */
    private int mStatus = 2;

    public SearchInputView(Context context) {
        super(context);
        init(context);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchInputView(Context context, AttributeSet attrs, int pos) {
        super(context, attrs, pos);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // The layout itself is made focusable, including in touch mode, so it can hold focus as
        // well as the EditText.
        setFocusable(true);
        setFocusableInTouchMode(true);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params1);

        LayoutInflater.from(context).inflate(R.layout.view_searchbox_layout, this);

        // Right padding of 10dp, converted to pixels for the current display.
        this.setPadding(0, 0, DisplayUtils.dip2px(getContext(), 10f), 0);

        editText = (EditText) findViewById(R.id.search_box_input);
        deleteButton = (View) findViewById(R.id.search_delete_view);

        // Enter is consumed on both key-down and key-up so the EditText does not act on it, and it
        // submits only once, on key-up.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && callback != null) {
                        callback.onSubmit(editText.getText());
                    }
                    return true;
                }
                return false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (DEBUG) {
                    AppLog.debug("SearchInputView", "onEditorAction: " + actionId + " event: " + keyEvent);
                }

                // Any of these four IME actions submits; other actions return false and are left
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                    if (callback != null) {
                        callback.onSubmit(editText.getText());
                    }
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs after every edit, including text written by updateViews, so changes made in
            // code also reach callback.onTextChanged. Passing ignoreInputView true stops
            // updateViews from writing back into the field, which would fire this watcher again.
            @Override
            public void afterTextChanged(android.text.Editable s) {
                updateViews(s, true);

                if (callback != null) {
                    callback.onTextChanged(s.toString());
                }
            }

        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });

        // The reset writes an empty string through updateViews, so the watcher reports the empty
        // text before onClear runs.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isViewFastClick(view)) {
                    return;
                }
                updateViews("", false);
                if (callback != null) {
                    callback.onClear();
                }
            }
        });

        // Starts with focus in the field and empty text, which hides the delete button because
        // mStatus starts at 2.
        editText.requestFocus();
        updateViews("", false);
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    /**
     * 1 focuses the field, 2 clears its focus, and any other value is only stored.
     */
    public void setStatus(int status) {
        switch (status) {
            case 1:
                editText.requestFocus();
                break;
            case 2:
                editText.clearFocus();
                break;
        }
        mStatus = status;
    }

    public boolean hasInputFocus() {
        return editText.hasFocus();
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public View getFocusableView() {
        return editText;
    }

    /**
     * When ignoreInputView is false, the text is written and the cursor is placed at the start for
     * empty text and at the end otherwise. Text of 20 or more characters puts the cursor no
     * further than 19.
     */
    void updateViews(CharSequence queryText, boolean ignoreInputView) {
        if (DEBUG) {
            AppLog.debug("SearchInputView", "updateViews text: " + queryText + " ignoreInputView: " + ignoreInputView);
        }

        if (!ignoreInputView) {
            editText.setText(queryText);
            if (TextUtils.isEmpty(queryText)) {
                editText.setSelection(0);
            } else if (queryText.length() >= 20) { //最大长度-限制为20个字符
                editText.setSelection(Math.min(19, editText.length()));

            } else {
                editText.setSelection(editText.length());
            }
        }

        switch (mStatus) {
            case 1:
            case 2:
            case 3:
                if (TextUtils.isEmpty(queryText)) {
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Skips updateViews when the text is unchanged, which avoids resetting the cursor and firing
     * the watcher again.
     */
    public void setText(CharSequence text) {
        if (!TextUtils.equals(editText.getText(), text)) {
            updateViews(text, false);
        }
    }

    /**
     * Replaces any filters already on the field with this single length filter.
     */
    public void setInputMaxLength(final int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setSeachTextHint(String text) {
        editText.setHint(text);
    }

    /**
     * onTextChanged fires after each edit, onSubmit on Enter or one of the four editor actions,
     * and onClear after the delete button resets the field.
     */
    public interface InputCallback {

        void onTextChanged(CharSequence s);

        void onSubmit(CharSequence text);

        void onClear();

    }

}
