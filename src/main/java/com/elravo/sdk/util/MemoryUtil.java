package com.elravo.sdk.util;

public class MemoryUtil {

    /**
     * Memory the VM may use, in bytes.
     */
    public static long getTotalMemory() {
        return Runtime.getRuntime().maxMemory();
    }
}
