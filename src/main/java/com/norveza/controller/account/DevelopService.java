package com.norveza.controller.account;

/**
 * bindTarget accepts any Object, so type checks fall to the implementation.
 */
public interface DevelopService {
    String getLabel();

    boolean isEnabled();

    void bindTarget(Object data);

    String getSubtitle();

    boolean isVisible();
}
