/*
 * Wraps a single MonthlyState, exposed only through a getter.
 */
package com.norveza.reader.monthly;

public class MonthlyStateHolder {

    private MonthlyState monthlyState;

    public MonthlyState getMonthlyState() {
        return monthlyState;
    }
}
