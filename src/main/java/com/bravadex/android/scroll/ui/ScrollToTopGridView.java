/*
 * GridView that scrolls to its first item, or to any requested position, in two stages. A request
 * only stores the position and asks for layout. After the next layout pass, a distant target is
 * first brought near by an instant jump and then reached by a smooth scroll through
 * ListPositionScroller. The view always installs its own PendingPositionScrollListener, which
 * wraps any listener the caller sets.
 */
package com.bravadex.android.scroll.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import com.bravadex.android.scroll.ScrollToTopCapable;
import com.bravadex.android.scroll.ScrollSettings;

/**
 * 支持快速返回顶部的GridView组件。
 */
public class ScrollToTopGridView extends GridView implements ScrollToTopCapable {

    /**
     * Starts true, but every constructor overwrites it with the ScrollSettings value.
     */
    private boolean mIsScrollToTopEnabled = true;

    /**
     * Target waiting for the next layoutChildren; a newer request overwrites an older one.
     */
    private int pendingPosition = GridView.INVALID_POSITION;

    private final PendingPositionScrollListener scrollListener = new PendingPositionScrollListener();

    private ListPositionScroller positionScroller;

    public ScrollToTopGridView(Context context) {
        super(context);

        init(context);
    }

    public ScrollToTopGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ScrollToTopGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        // Installs the internal listener even when the caller never sets one.
        setOnScrollListener(null);

        setScrollToTopEnabled(ScrollSettings.isScrollToTopEnabled());
    }

    @Override
    public void scrollToTop() {
        if (isScrollToTopEnabled()) {
            requestScrollToPosition(0);
        }
    }

    @Override
    public boolean isScrollToTopEnabled() {
        return mIsScrollToTopEnabled;
    }

    public void setScrollToTopEnabled(boolean enabled) {
        mIsScrollToTopEnabled = enabled;
    }

    /**
     * 请求滚动到指定的item。 该操作可能需要等待一个布局周期才能完成。
     * 
     * @param position item position
     */
    public void requestScrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        // Runs first so the visible positions below reflect the current layout.
        super.layoutChildren();

        int pending = pendingPosition;
        if (pending == GridView.INVALID_POSITION) {
            return;
        }
        // Cleared before acting so the nested layouts below do not process the same request again.
        pendingPosition = GridView.INVALID_POSITION;

        // Counting from one past the first visible item makes a target equal to the first visible
        // position count as off screen, so it still gets scrolled.
        int offset = 1;
        int firstPosition = getFirstVisiblePosition() + offset;
        int lastPosition = getLastVisiblePosition();

        if (pending >= firstPosition && pending <= lastPosition) {
            return; // Already on screen
        }

        // Example: first visible 50 and last 59 give firstPosition 51 and a travel of 16. A target
        // of 0 yields newPos 16, which is below 51, so the grid jumps to 16 and smooth scrolls
        // only the rest.
        int viewTravelCount = (lastPosition - firstPosition) * 2;
        if (pending < firstPosition) {
            int newPos = pending + viewTravelCount;
            if (newPos >= getCount()) {
                newPos = getCount() - 1;
            }

            if (newPos < firstPosition) {
                setSelection(newPos);
                super.layoutChildren();
            }
        } else {
            int newPos = pending - viewTravelCount;
            if (newPos < 0) {
                newPos = 0;
            }

            // The jump happens only if it lands beyond the visible range; otherwise the smooth
            // scroll covers the whole distance.
            if (newPos > lastPosition) {
                setSelection(newPos);
                super.layoutChildren();
            }
        }

        if (positionScroller == null) {
            positionScroller = new ListPositionScroller(this, scrollListener);
        }
        positionScroller.smoothScrollToPosition(pending);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener inside the wrapper, so the view itself only ever receives
        // the wrapper.
        scrollListener.setOnScrollListener(l);
        super.setOnScrollListener(scrollListener);
    }
}
