package com.norveza.android.ui.autoscroll;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * AutoScrollView的数据适配器
 */
public abstract class AutoScrollAdapter<T> {
    /**
     * This is a marker type only. The adapter just keeps a reference to the host it is given.
     */
    public interface ScrollHost {
    }

    private ScrollHost host;

    protected List<T> items;

    void setHost(ScrollHost host) {
        this.host = host;
    }

    int getCount() {
        // A null item list counts as empty, which stops AutoScrollView from scrolling.
        return items == null ? 0 : items.size();
    }

    /**
     * Bind view and return the view we bind.
     *
     * @param view   View
     * @param index  Item被绑定到View的位置
     * @param parent Parent
     * @return 被绑定的View
     */
    public abstract View bindView(View view, int index, ViewGroup parent);
}
