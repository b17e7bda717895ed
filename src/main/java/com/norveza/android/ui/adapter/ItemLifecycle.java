/*
 * Item views implementing this receive attach, detach and visibility events from ItemBinder.
 */
package com.norveza.android.ui.adapter;

public interface ItemLifecycle {

    void onAttached();

    void onDetached();

    void onVisibilityChanged(boolean visible, int position);
}
