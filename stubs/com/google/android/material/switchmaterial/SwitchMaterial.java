// Stand-in for the Material Components switch (com.google.android.material:material). The served
// AAR's resources need ConstraintLayout 2 and forward id references that Debian's aapt cannot link,
// so the app's switch rests on appcompat's SwitchCompat, which it extends.
package com.google.android.material.switchmaterial;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchMaterial extends SwitchCompat {

    public SwitchMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
