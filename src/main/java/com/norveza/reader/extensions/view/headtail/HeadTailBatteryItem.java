/*
 * A battery indicator built on the SDK's BatteryView2 that recolours itself with skin colour C3
 * whenever updateParams is called.
 */
package com.norveza.reader.extensions.view.headtail;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.view.status.BatteryView2;
import com.norveza.y4.skin.ReaderSkinResources;

/**
 * 电池电量展示
 *
 */

public class HeadTailBatteryItem extends BatteryView2 {

    public void updateParams(ReaderParams params) {
        setColor(ReaderSkinResources.getColorC3());
    }
}
