/*
 * Chooses a page-turn code from the tap's x alone; y and h do not matter, and x exactly at w/2
 * (540 of 1080) counts as right.
 */
package com.bravadex.android.readsdk.extension.touch;

import com.bravadex.android.readsdk.api.LayoutCalculator;

public class TapZoneStrategy implements LayoutCalculator {

    public TapZoneStrategy() {
    }

    @Override
    public int measure(int x, int y, int w, int h) {
        // 左半边翻上一页，右半边翻下一页
        return x < (w / 2) ? 2 : 1;
    }
}
