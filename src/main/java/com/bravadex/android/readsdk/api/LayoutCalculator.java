/*
 * Declares one integer measurement from an element's size and the largest allowed layout bounds.
 */
package com.bravadex.android.readsdk.api;

public interface LayoutCalculator {
    int measure(int elementWidth, int elementHeight, int maxLayoutWidth, int maxLayoutHeight);
}
