package com.norveza.reader.ad;

import android.content.Context;
import android.widget.RelativeLayout;

public class ReadBannerLayout extends RelativeLayout {

    /**
     * Only subclasses can call this constructor, which passes on their Context.
     */
    protected ReadBannerLayout(Context context) {
        super(context);
    }
}
