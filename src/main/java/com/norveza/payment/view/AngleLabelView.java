package com.norveza.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 批量购买列表项右上角的优惠角标
 */
public class AngleLabelView extends TextView {

    public AngleLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
