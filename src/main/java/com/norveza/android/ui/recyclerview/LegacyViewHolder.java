/*
 * Deprecated ViewHolder base whose constructor passes a null item view.
 */
package com.norveza.android.ui.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @deprecated 不要使用这个类
 */
@Deprecated
public class LegacyViewHolder extends RecyclerView.ViewHolder {

    protected LegacyViewHolder() {
        super(null);
    }

}
