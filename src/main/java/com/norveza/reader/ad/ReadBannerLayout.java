package com.norveza.reader.ad;

import android.widget.RelativeLayout;

public class ReadBannerLayout extends RelativeLayout {

    /**
     * Only subclasses can call this constructor, which passes no Context.
     */
    protected ReadBannerLayout() {
        super(null);
    }
}
