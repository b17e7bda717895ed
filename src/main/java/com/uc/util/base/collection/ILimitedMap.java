package com.uc.util.base.collection;

import android.graphics.Bitmap;

/**
 * 容量有限的键值表。
 */
public interface ILimitedMap {

    void append(String key, Bitmap value);

    int getSize();

    boolean containKey(String key);

    boolean containValue(Bitmap value);

    int getLimitedSize();

    Bitmap get(String key);
}
