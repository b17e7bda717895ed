package com.norveza.user.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Phone number input. After each change the listener hears the number (spaces left out) and
 * whether it is a complete mobile number: 11 digits starting with 1.
 */
public class PhoneEditText extends EditText {

    public interface OnPhoneEditTextChangeListener {
        void onTextChange(String phone, boolean valid);
    }

    private OnPhoneEditTextChangeListener listener;

    public PhoneEditText(Context context) {
        this(context, null);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    String phone = getPhoneText();
                    listener.onTextChange(phone, isValidPhone(phone));
                }
            }
        });
    }

    public void setOnPhoneEditTextChangeListener(OnPhoneEditTextChangeListener listener) {
        this.listener = listener;
    }

    public String getPhoneText() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
