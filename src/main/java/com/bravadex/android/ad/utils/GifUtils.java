/*
 * Checks whether data starts with a fixed three-byte signature; the stream overload peeks three
 * bytes and hands them to the array overload.
 */
package com.bravadex.android.ad.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifUtils {
    public static boolean isGif(InputStream in) {
        boolean res = false;
        if (in == null) {
            return res;
        }
        // The caller's stream is left open; if it supports mark, its position is restored after
        // the peek.
        InputStream bin = in.markSupported() ? in : new BufferedInputStream(in, 8192);
        byte[] buff = new byte[3];
        try {
            bin.mark(3);
            // A short read or an IOException leaves the unfilled slots at zero, which never match
            // the signature, so the result is then false.
            bin.read(buff, 0, 3);
            bin.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        res = isGif(buff);

        return res;
    }

    public static boolean isGif(byte[] mBytes) {
        boolean res = false;
        if (mBytes == null) {
            return res;
        }
        if (mBytes.length < 3) {
            return res;
        }
        res = mBytes[0] == 0x47 && mBytes[1] == 0x49 && mBytes[2] == 0x46;
        return res;
    }
}
