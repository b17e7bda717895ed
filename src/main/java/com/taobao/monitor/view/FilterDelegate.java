/*
 * Forwards ViewFilter calls to a replaceable inner filter, with a shared DEFAULT instance; while
 * no filter is set, every view is rejected and gets level 0.
 */
package com.taobao.monitor.view;

import android.view.View;

public class FilterDelegate implements ViewFilter
{
    public static final FilterDelegate DEFAULT = new FilterDelegate();

    private ViewFilter filter;

    /**
     * Returns this so the call can be chained, as in DEFAULT.setFilter(f).
     */
    public FilterDelegate setFilter(ViewFilter viewFilter)
    {
        this.filter = viewFilter;
        return this;
    }

    @Override
    public boolean accept(View v)
    {
        if(filter != null)
        {
            return filter.accept(v);
        }
        return false;
    }

    @Override
    public int getLevel(View v)
    {
        if(filter != null)
        {
            return filter.getLevel(v);
        }

        return 0;
    }
}
