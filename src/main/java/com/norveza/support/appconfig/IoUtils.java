package com.norveza.support.appconfig;

import java.io.Closeable;
import java.io.IOException;

class IoUtils {

    /**
     * 关闭流，null 和关闭时的异常都忽略
     */
    static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
