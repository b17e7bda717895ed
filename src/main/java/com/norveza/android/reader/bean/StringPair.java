/*
 * Mutable holder for two strings with no logic; both start null and equals is not overridden, so
 * two pairs with the same values compare unequal.
 */
package com.norveza.android.reader.bean;

/**
 * String类型pair
 */
public class StringPair {

    private String firstValue;

    private String secondValue;

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

}
