package com.bravadex.android.core.imageloader.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流包装。
 */
public class StreamUtils {

    /**
     * 包装后的流在读完之前结束（读到的字节少于 length）时抛出 IOException；length 小于 0 时不检查。
     */
    public static InputStream wrapWithLength(InputStream in, final int length) {
        if (length < 0) {
            return in;
        }
        return new FilterInputStream(in) {
            private int mRead;

            @Override
            public int read() throws IOException {
                int b = super.read();
                check(b < 0 ? -1 : 1);
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return check(super.read(b, off, len));
            }

            private int check(int n) throws IOException {
                if (n < 0) {
                    if (mRead < length) {
                        throw new IOException("stream ended after " + mRead + " of " + length + " bytes");
                    }
                } else {
                    mRead += n;
                }
                return n;
            }
        };
    }
}
