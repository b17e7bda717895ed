package com.norveza.model;

/**
 * ValueHolder class (wrapper for holding integer values)
 */
public class ValueHolder {
    /**
     * Holds one int, set only by the constructor.
     */
    private int value;

    public ValueHolder(int value) {
        super();
        this.value = value;
    }
}
