// Stand-in for Material Components' ShapeableImageView (com.google.android.material:material): the
// served AAR's resources need ConstraintLayout 2.x attributes that Debian's aapt cannot link here, so
// the view bindings get a plain image view under the same name (no shape clipping).
package com.google.android.material.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShapeableImageView extends AppCompatImageView {

    public ShapeableImageView(Context context) {
        super(context);
    }

    public ShapeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
