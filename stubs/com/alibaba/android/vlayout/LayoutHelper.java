/*
 * Stand-in for vlayout's LayoutHelper (com.alibaba.android.vlayout, the maker's library, not served).
 * Only the type the bookshelf hands to its adapters; the stand-in VirtualLayoutManager lays every
 * section out as one vertical list.
 */
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
}
