/*
 * Stand-in for vlayout's obfuscated single layout helper (com.alibaba.android.vlayout.a.j): a
 * section of one item.
 */
package com.alibaba.android.vlayout.a;

import com.alibaba.android.vlayout.d;

public class j extends d {
}
