package com.norveza.controller.account;

/**
 * injectBetaQuery accepts any Object, so type checks fall to the implementation.
 */
public interface DevelopService {
    String getEnvName();

    boolean isDebugInfoDisplay();

    void injectBetaQuery(Object data);

    String getMemoryUsageText();

    boolean isHttpsEnabled();
}
