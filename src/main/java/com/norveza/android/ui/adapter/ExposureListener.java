package com.norveza.android.ui.adapter;

/**
 * Item views implementing this receive the exposure results that ItemBinder dispatches.
 */
public interface ExposureListener {

    /**
     * Called when the item's exposure state is checked.
     *
     * @param adequate true when a large enough part of the item is visible
     * @param position item position in the adapter
     */
    void onExposureChanged(boolean adequate, int position);
}
