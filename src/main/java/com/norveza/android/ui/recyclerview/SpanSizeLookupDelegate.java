package com.norveza.android.ui.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 *
 * {@link GridLayoutManager.SpanSizeLookup} delegate class.
 *
 * When the span size id not specific, it will be delegate to inner
 * {@link GridLayoutManager.SpanSizeLookup}
 */
abstract class SpanSizeLookupDelegate extends GridLayoutManager.SpanSizeLookup {

    /**
     * The lookup that handles positions the subclass does not handle itself. It may be null.
     */
    GridLayoutManager.SpanSizeLookup delegate;

    void setDelegate(GridLayoutManager.SpanSizeLookup delegate) {
        this.delegate = delegate;
    }
}
