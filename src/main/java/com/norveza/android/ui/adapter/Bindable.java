/*
 * Item views implementing this bind their own data, so ItemBinder skips bindItem for them.
 */
package com.norveza.android.ui.adapter;

public interface Bindable<T> {

    void bind(T item, int position);
}
