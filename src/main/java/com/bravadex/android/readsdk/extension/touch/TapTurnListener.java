/*
 * Turns pages on single taps. The tap point and the page size from the latest params go to a zone
 * calculator, whose result picks the action: 1 turns to the next page, 2 to the previous, 3 takes
 * the tap without turning, and any other value leaves it unhandled.
 */
package com.bravadex.android.readsdk.extension.touch;

import android.view.MotionEvent;

import com.bravadex.android.readsdk.api.LayoutCalculator;
import com.bravadex.android.readsdk.api.ParamsUpdatable;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.extension.EmptyGestureListener;

public class TapTurnListener extends EmptyGestureListener implements ParamsUpdatable {

    private final Reader reader;
    private int viewWidth;
    private int viewHeight;
    /**
     * Defaults to the half-split zones, and setTapZoneStrategy can replace it at any time.
     */
    private LayoutCalculator tapZoneStrategy;

    public TapTurnListener(Reader reader) {
        this.reader = reader;
        tapZoneStrategy = new TapZoneStrategy();
    }

    public void setTapZoneStrategy(LayoutCalculator tapZoneStrategy){
        this.tapZoneStrategy = tapZoneStrategy;
    }

    @Override
    public void updateParams(ReaderParams params) {
        // Both sizes are 0 until the first update.
        this.viewWidth = params.getPageWidth();
        this.viewHeight = params.getPageHeight();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The coordinates are truncated to int before zone lookup.
        int ret = tapZoneStrategy.measure((int) event.getX(), (int) event.getY(), viewWidth, viewHeight);
        switch (ret){
            case 1:
                reader.turnNextPage(event);
                return true;
            case 2:
                reader.turnPrevPage(event);
                return true;
            case 3:
                return true;
        }
        return false;
    }
}
