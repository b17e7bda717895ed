/*
 * Callbacks a widget tree uses to reach its host view, covering redraws, layout requests and
 * delayed runnables.
 */
package com.bravadex.android.readsdk.view2;

public interface ViewHost {

    int[] getDrawableState();

    void invalidateView(ColorBlock view);

    void invalidate();

    void postDelayed(Runnable runnable, long delay);

    void removeCallbacks(Runnable drawable);

    void requestLayout();
}
