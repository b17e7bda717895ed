/*
 * Wraps TapTurnListener as a gesture-only extension with no renderer, and lets the tap zone
 * calculator be swapped through setTapZoneStrategy.
 */
package com.bravadex.android.readsdk.extension.touch;

import com.bravadex.android.readsdk.api.LayoutCalculator;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.extension.BaseExtension;
import com.bravadex.android.readsdk.extension.GestureListener;
import com.bravadex.android.readsdk.extension.Renderer;

public class TouchExtension extends BaseExtension {

    private TapTurnListener tapListener;

    public TouchExtension(Reader reader) {
        super(reader);

        tapListener = new TapTurnListener(reader);
        // Without this the page width stays 0, so the default calculator sees x < 0 as false and
        // turns every tap to the next page.
        reader.registerParamObserver(tapListener);
    }

    public void setTapZoneStrategy(LayoutCalculator tapZoneStrategy){
        tapListener.setTapZoneStrategy(tapZoneStrategy);
    }

    @Override
    public GestureListener getGestureListener() {
        return tapListener;
    }

    @Override
    public Renderer getRenderer() {
        return null;
    }
}
