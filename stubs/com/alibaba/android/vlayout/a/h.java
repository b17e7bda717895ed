/*
 * Stand-in for vlayout's obfuscated linear layout helper (com.alibaba.android.vlayout.a.h): a
 * section of items one under another.
 */
package com.alibaba.android.vlayout.a;

import com.alibaba.android.vlayout.d;

public class h extends d {
}
