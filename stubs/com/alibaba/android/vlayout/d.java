/*
 * Stand-in for vlayout's obfuscated base layout helper (com.alibaba.android.vlayout.d, the name the
 * bookshelf imports). Type only.
 */
package com.alibaba.android.vlayout;

public abstract class d extends LayoutHelper {
}
