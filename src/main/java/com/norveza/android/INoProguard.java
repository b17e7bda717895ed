package com.norveza.android;

/**
 * Marker: classes that implement it keep their names and members when the app is shrunk, as they
 * are bound by reflection (JSON, events).
 */
public interface INoProguard {
}
