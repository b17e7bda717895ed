// Stand-in for the Material Components check box (com.google.android.material:material). The served
// AAR's resources need ConstraintLayout 2 attributes that Debian's aapt cannot link, so the check box
// rests on appcompat's AppCompatCheckBox, which it extends.
package com.google.android.material.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class MaterialCheckBox extends AppCompatCheckBox {

    public MaterialCheckBox(Context context) {
        super(context);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
