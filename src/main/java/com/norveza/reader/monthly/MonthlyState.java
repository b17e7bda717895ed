/*
 * Holds a monthly type code and an end time, both readable only through getters.
 */
package com.norveza.reader.monthly;

public class MonthlyState {
    private int monthlyType;

    private long endTime;


    public int getMonthlyType() {
        return monthlyType;
    }

    public long getEndTime() {
        return endTime;
    }
}
