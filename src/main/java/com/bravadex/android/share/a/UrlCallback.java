/*
 * Single callback taking one string argument named type.
 */
package com.bravadex.android.share.a;

public interface UrlCallback {

    void onUrl(String type);
}
