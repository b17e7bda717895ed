/*
 * Items implementing this choose their binder key instead of using their class.
 */
package com.norveza.android.ui.adapter;

public interface Typed<T> {

    T getTypeKey();
}
