/*
 * Contract for a channel configuration source: whether it is usable, its raw text, and string
 * lookup by key.
 */
package com.norveza.android.channel;

public interface ConfigSource {

    boolean isAvailable();

    String getRawJson();

    boolean containsKey(String key);

    String getString(String key);
}
