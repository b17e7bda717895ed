package com.brinoro.defaults;

import com.brinoro.export.Tracker;

/**
 * Stand-in for the uploader SDK's default statistics tracker.
 */
public class DefaultTracker implements Tracker {
}
