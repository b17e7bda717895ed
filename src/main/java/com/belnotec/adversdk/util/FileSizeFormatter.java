/*
 * Formats a byte count with 1024-based units and at most two decimal places.
 */
package com.belnotec.adversdk.util;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    public static String convertToBinaryUnit(long size) {
        String fileSizeString = "";

        Double length = size  * 1.0; // byte
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // Negative sizes give "0" with no unit. Otherwise 1536 gives "1.5K", and 1024 gives "1K"
        // because "#.##" drops trailing zeros.
        if (length < 0) {
            fileSizeString = "0";
        } else if (length < 1024) {
            decimalFormat.format(length);
            fileSizeString = decimalFormat.format(length) + "B";
        } else if (length < 1024 * 1024) {
            fileSizeString = decimalFormat.format(length / 1024) + "K";
        } else if (length < 1024 * 1024 * 1024) {
            fileSizeString = decimalFormat.format(length / 1024 / 1024) + "M";
        } else {
            fileSizeString = decimalFormat.format(length / 1024 / 1024 / 1024) + "G";
        }

        return fileSizeString;
    }
}
