/*
 * Item views implementing this are told when their holder is recycled.
 */
package com.norveza.android.ui.adapter;

public interface Recyclable {

    void onRecycled();
}
