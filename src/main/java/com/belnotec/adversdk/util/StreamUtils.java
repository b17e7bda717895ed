package com.belnotec.adversdk.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream, ignoring null and close errors.
 */
public class StreamUtils {

    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
