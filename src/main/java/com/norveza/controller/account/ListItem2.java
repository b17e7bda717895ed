package com.norveza.controller.account;

/**
 * bindTarget accepts any Object, so type checks fall to the implementation.
 */
public interface ListItem2 {
    String getLabel();

    boolean isEnabled();

    void bindTarget(Object data);

    String getSubtitle();

    boolean isVisible();
}
