/*
 * A BatteryView with only the two attribute-based constructors, passing -1 as the default style
 * attribute; all drawing and battery tracking is inherited.
 */
package com.norveza.reader.extensions.view.headtail;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 电量组件
 *
 */
public class ReadBatteryView extends BatteryView {

    public ReadBatteryView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, -1);
    }

    public ReadBatteryView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
