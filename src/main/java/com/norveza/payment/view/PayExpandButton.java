/*
 * FrameLayout wrapper that inflates the pay_expand_btn layout once and adds it as its only child.
 * The two shorter constructors pass through to the three-argument one.
 */
package com.norveza.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.norveza.payment.R;

public class PayExpandButton extends FrameLayout {

    private View mRootView;

    public PayExpandButton(Context context) {
        this(context, null);
    }

    public PayExpandButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayExpandButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root but without attaching gives the child layout params from
        // this FrameLayout; addView then attaches it.
        mRootView = LayoutInflater.from(context).inflate(R.layout.pay_expand_btn, this, false);
        addView(mRootView);
    }

}
