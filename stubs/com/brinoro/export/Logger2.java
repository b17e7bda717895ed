package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's logger interface. Levels are the bits 1 (verbose), 2 (debug),
 * 4 (info), 8 (warn) and 16 (error).
 */
public interface Logger2 {
    boolean isEnabled(int level);

    int log(int level, String tag, String msg, Throwable e);
}
