/*
 * Message holding a type code, a description and a priority flag; only the type can be read back.
 */
package com.norveza.base.message;

public class TypedMessage {
    private int type;
    private String description;
    private boolean highPriority;

    /**
     * This constructor leaves highPriority false.
     */
    public TypedMessage(int type, String description) {
        this.type = type;
        this.description = description;
    }

    public TypedMessage(int type, String description, boolean highPriority) {
        this.type = type;
        this.highPriority = highPriority;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    /**
     * The only field that can change after construction.
     */
    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }
}
