/*
 * Adds the Factory2 entry point: it ignores the parent view and runs the same create-and-record
 * path as the plain Factory method.
 */
package com.bravadex.android.skin.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class SkinInflaterFactory2 extends SkinInflaterFactory implements LayoutInflater.Factory2 {


    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return onCreateView(name, context, attrs);
    }
}
