/*
 * Shared formatter for numbers with at least one integer digit and at most one decimal, e.g. 2.0
 * prints "2" and 0.46 prints "0.5".
 */
package com.norveza.android.reader.contants;

import java.text.DecimalFormat;

public class NumberFormats {

    public static final DecimalFormat decimalFormat = new DecimalFormat("#0.#");

}
