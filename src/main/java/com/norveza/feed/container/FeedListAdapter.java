/*
 * Adapts FeedModule items to a multi-type list, using FeedModuleFactory's binders by default, with
 * exposure enabled from construction. It also supplies the id of the last module as the paging
 * cursor for next-page loads.
 */
package com.norveza.feed.container;

import android.content.Context;

import com.norveza.android.ui.adapter.ItemBinder;
import com.norveza.android.ui.adapter.MultiTypeAdapter;
import com.norveza.feed.container.source.FeedModule;

import java.util.List;

public class FeedListAdapter extends MultiTypeAdapter<FeedModule<?>> {

    public FeedListAdapter(Context context, List<ItemBinder<FeedModule<?>>> handlers) {
        super(context, handlers);
        init();
    }

    public FeedListAdapter(Context context) {
        super(context, FeedModuleFactory.getModuleHandlers());
        init();
    }

    private void init() {
        setExposureEnabled(true);
    }

    /**
     * Toggles the same exposure flag that init sets.
     */
    public void setAutoRefresh(boolean refresh) {
        setExposureEnabled(refresh);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Returns "" for an empty list or a null last module, so callers get a non-null cursor unless
     * getModuleId itself returns null.
     */
    public String getLastModuleId() {
        List<FeedModule<?>> moduleList = getLists();
        if (moduleList == null || moduleList.isEmpty()) {
            return "";
        }
        FeedModule<?> module = moduleList.get(moduleList.size() - 1);
        if (module != null) {
            return module.getModuleId();
        }
        return "";
    }

}
