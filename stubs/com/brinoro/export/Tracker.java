package com.brinoro.export;

/**
 * Stand-in for the uploader SDK's statistics tracker interface.
 */
public interface Tracker {
}
