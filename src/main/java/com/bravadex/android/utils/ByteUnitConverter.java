/*
 * Pairs a text value, returned as-is by toString, with an enum of byte units from B up to GB.
 */
package com.bravadex.android.utils;

/**
 * 描述:以字节为单位的转换器
 */

public class ByteUnitConverter {
    private String text;

    @Override
    public String toString() {
        return text;
    }

    public enum UNITS {
        B, KB, MB, GB
    }
}
