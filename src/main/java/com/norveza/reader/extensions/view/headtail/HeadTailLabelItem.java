/*
 * A text widget whose updateParams ignores its params and only reapplies skin colour C3, so the
 * text follows skin changes.
 */
package com.norveza.reader.extensions.view.headtail;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view2.TextWidget;
import com.norveza.y4.skin.ReaderSkinResources;

public class HeadTailLabelItem extends TextWidget {

    public void updateParams(ReaderParams params) {
        setTextColor(ReaderSkinResources.getColorC3());
    }

    protected HeadTailLabelItem() {
        super(null);
    }
}
