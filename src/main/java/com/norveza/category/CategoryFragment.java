/*
 * Shows a category or tag feed on top of FeedContainerFragment, with a filter bar placed above the
 * list. The setters keep the ids and also write them as strings into requestParams.
 * createDataManager then picks a CategoryPageLoader, and every first-page or next-page load sends
 * requestParams together with three values copied from the constructor's tab map. Filter callbacks
 * update requestParams and the bar title, and a filter change clears the list and reloads the
 * first page across UI and worker tasks. The scroll listener shows the bar only while the adapter
 * holds a NativeTag module.
 */
package com.norveza.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.bravadex.android.utils.watcher.WatcherManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedContainerFragment;
import com.norveza.feed.container.FeedListAdapter;
import com.norveza.feed.container.model.CategoryFilter;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.source.FeedSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryFragment extends FeedContainerFragment implements CategoryFilterCallback {

    private CategoryPageLoader dataSource;

    protected FrameLayout filterContainer;

    private int firstCategoryId;

    private int tagId;

    private int pageType;

    private String tabId;

    /**
     * Query values sent with every page load. Keys come from the setters, the parsed filter fields
     * and the active filter items; a later put for the same key replaces the earlier value.
     */
    private HashMap<String, String> requestParams = new HashMap<>();

    /**
     * Read by the scroll listener, which hides the bar while this is true; it is written only by
     * setFilterVisible.
     */
    private boolean filterHidden = false;

    /**
     * Built by onFilterItemsLoaded and copied into the bar's text on the next scroll; it stays
     * null until then.
     */
    private String filterTitle;

    protected CategoryFeedAdapter categoryAdapter;

    /**
     * The fragment's own copy of the constructor map, read for "tab_name", "category_name" and
     * "tab_key" on every load; a missing key passes null.
     */
    private Map<String, String> tabParams = new HashMap<>();

    public CategoryFragment(String id, String tabKey, Map<String, String> tabParams) {
        super(id, tabKey, tabParams);
        this.tabParams.putAll(tabParams);
    }

    public void setFirstCategoryId(int firstCategoryId) {
        requestParams.put("firstCategoryId", String.valueOf(firstCategoryId));
        this.firstCategoryId = firstCategoryId;
    }

    public void setSecondCategoryId(String tabId) {
        // "-1" is the value parse gives when no second category was selected, so the key is left
        // out of the request.
        if (!TextUtils.equals(tabId, "-1")) {
            requestParams.put("secondCategoryId", tabId);
        }
    }

    /**
     * filterFields is the JSON object text that parse produced. Each of its pairs is merged into
     * requestParams, so {"sort":"hot"} adds sort=hot and overwrites any earlier "sort".
     */
    public void setFilterFields(String filterFields) {
        if (!TextUtils.equals(filterFields, "-1")) {
            HashMap<String, String> map = new Gson().fromJson(filterFields, new TypeToken<HashMap<String, String>>() {}.getType());
            requestParams.putAll(map);
        }
    }

    public void setTagId(int tagId) {
        requestParams.put("tagId", String.valueOf(tagId));
        this.tagId = tagId;
    }

    /**
     * The caller's string is stored and sent as given; unlike setSecondCategoryId, "-1" is not
     * skipped here.
     */
    public void setTabId(String tabId) {
        requestParams.put("tabId", String.valueOf(tabId));
        this.tabId = tabId;
    }

    public void setPageType(int pageType) {
        requestParams.put("pageType", String.valueOf(pageType));
        this.pageType = pageType;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WatcherManager.register(this);
        // The super call has to come first, because it creates the root view and the recycler view
        // that addFilterBar reads.
        View rootView = super.onCreateContentView(inflater, container, savedInstanceState);
        filterContainer = new FrameLayout(getContext());
        filterContainer.setBackgroundColor(getContext().getResources().getColor(R.color.common_white));
        if (rootView instanceof ViewGroup) {
            ViewGroup contentContainer = (ViewGroup) rootView;
            // Inserted at child index 1, right after the root's first child. If the root is not a
            // ViewGroup, the container is never attached, although addFilterBar still fills it.
            contentContainer.addView(filterContainer, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addFilterBar();
        return rootView;
    }

    /**
     * The view is first detached from any old parent, because Android refuses to add a view that
     * already has a parent. A MATCH_PARENT height becomes WRAP_CONTENT so the bar only takes its
     * own height. The container is then set INVISIBLE and stays so until the scroll listener
     * decides.
     */
    public void addFilterView(View view) {
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (layoutParams != null) {
                height = layoutParams.height;
            }
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            filterContainer.addView(view, containerLP);
            filterContainer.setVisibility(View.INVISIBLE);
        }
    }

    private void addFilterBar() {
        LinearLayout filterBar = new LinearLayout(getContext());
        filterBar.setOrientation(LinearLayout.HORIZONTAL);
        filterBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 32.0F)));
        filterBar.setBackgroundColor(getContext().getResources().getColor(R.color.common_white));
        filterBar.setGravity(Gravity.CENTER);
        final TextView filterText = new TextView(getContext());
        Drawable down = getResources().getDrawable(R.drawable.icon_arrow_down);
        down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
        filterText.setCompoundDrawables(null, null, down, null);
        filterText.setCompoundDrawablePadding(4);
        ViewGroup.LayoutParams textLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(getContext(), 48.0F));
        filterText.setLayoutParams(textLp);
        filterText.setGravity(Gravity.CENTER);
        filterText.setTextSize(14);
        filterBar.addView(filterText, textLp);
        addFilterView(filterBar);
        GridLayoutManager layoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
        // Runs on every scroll. The bar is shown with the latest filterTitle only while the
        // adapter holds a NativeTag module and filterHidden is false. Otherwise it is made
        // INVISIBLE, which keeps its space in the layout.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (categoryAdapter.hasNativeTag() && !filterHidden) {
                    filterText.setText(filterTitle);
                    filterContainer.setVisibility(View.VISIBLE);
                } else {
                    filterContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Tapping anywhere on the bar scrolls the list back to the top.
        filterBar.setOnClickListener(this::scrollToTop);
    }

    private void scrollToTop(View source) {
        getRecyclerView().scrollToTop();
    }

    @Override
    protected FeedSource createDataManager(String params) {
        // -1 means "not set", as parse uses it. A category id takes precedence over a tag id.
        // Fields whose setter was never called stay 0 and count as set.
        if (firstCategoryId != -1) {
            dataSource = new CategoryPageLoader("categoryDetail", "page_category_subpage");
        } else if (tagId != -1) {
            dataSource = new CategoryPageLoader("tagDetail", "page_category_subpage");
        } else {
            dataSource = new CategoryPageLoader("categoryDetail", "page_category_subpage");
        }
        // Kept in the field because both load methods and the filter reload call it, so it must
        // exist before any of them runs.
        return dataSource;
    }

    @Override
    protected FeedListAdapter createAdapter() {
        categoryAdapter = new CategoryFeedAdapter(getContext());
        return categoryAdapter;
    }

    @Override
    protected List<FeedModule<?>> getRefreshedList() {
        // getRefreshedList and getMoreList differ only in the loader method they call, so the
        // first page and later pages use the same request map and tab values.
        return dataSource.loadFirstPage(requestParams, tabParams.get("tab_name"), tabParams.get("category_name"), tabParams.get("tab_key"));
    }

    @Override
    protected List<FeedModule<?>> getMoreList() {
        return dataSource.loadNextPage(requestParams, tabParams.get("tab_name"), tabParams.get("category_name"), tabParams.get("tab_key"));
    }

    @Override
    public void onUnSelected() {
        super.onUnSelected();
        // GONE also frees the bar's space while the page is unselected; the next scroll sets it
        // back to VISIBLE or INVISIBLE.
        if (filterContainer.getVisibility() == View.VISIBLE) {
            filterContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilterItemsLoaded(HashMap<String, CategoryFilter.Items> activeItemsMap) {
        // Filters only take effect when the list has NativeTag modules; otherwise neither
        // requestParams nor the title change.
        if (!categoryAdapter.hasNativeTag()) {
            return;
        }
        StringBuffer title = new StringBuffer();
        int count = 1;
        // Every entry's id goes into requestParams, but only entries with a nonzero id, plus the
        // last entry, add to the title, joined by "-" in map iteration order. Example: entries
        // visited as A(0), B(5), C(0) give "B-C", and all-zero ids give just the last title.
        for (Map.Entry<String, CategoryFilter.Items> entry : activeItemsMap.entrySet()) {
            String key = entry.getKey();
            CategoryFilter.Items items = entry.getValue();
            requestParams.put(key, String.valueOf(items.getId()));
            if (items.getId() != 0 || count == activeItemsMap.size()) {
                if (title.length() != 0) {
                    title.append("-");
                }
                title.append(items.getTitle());
            }
            count++;
        }
        filterTitle = title.toString();
    }

    @Override
    public void setFilterVisible(boolean visible) {
        filterHidden = visible;
    }

    @Override
    public void onFilterItemsChanged(HashMap<String, CategoryFilter.Items> activeItemsMap) {
        if (!categoryAdapter.hasNativeTag()) {
            return;
        }
        // Offline, only the error view is shown, and the list and loader are left as they are.
        if (NetworkUtils.isNetworkConnected()) {
            // Chained on the "category-filter" task manager; the loaded list passes from the
            // worker task to the last UI task through the shared TaskResult.
            getTaskManager("category-filter").addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousResult) {
                    dismissNetErrorView();
                    dataSource.clear();
                    // The loader is cleared before the worker task loads. removeNativeTags keeps
                    // only the NativeTag modules, so after the reload the list is those modules
                    // followed by the new page without its first module.
                    categoryAdapter.removeNativeTags();
                    return previousResult;
                }
            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousResult) {
                    List<FeedModule<?>> lists = dataSource.loadFirstPage(requestParams, tabParams.get("tab_name"), tabParams.get("category_name"), tabParams.get("tab_key"));
                    previousResult.setResult(lists);
                    return previousResult;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousResult) {
                    List<FeedModule<?>> lists = (List<FeedModule<?>>) previousResult.getResult();
                    categoryAdapter.appendData(lists);
                    // hasMore is read after the load, so the refresh layout's load-more state
                    // matches the new first page.
                    getRefreshLayout().setHasMoreData(dataSource.hasMore());
                    return previousResult;
                }
            }).execute();
        } else {
            showNetErrorView();
        }
    }

    private static class CategoryFeedAdapter extends FeedListAdapter {

        public CategoryFeedAdapter(Context context) {
            super(context);
        }

        /**
         * The adapter keeps its NativeTag modules across a filter change, and the reloaded page's
         * first module is dropped. A null or empty list adds nothing.
         */
        public void appendData(List<FeedModule<?>> data) {
            if (data == null || data.isEmpty()) {
                return;
            }
            // 跳过第一个模块
            addMoreData(data.subList(1, data.size()));
        }

        /**
         * Collects every module whose type name is not NativeTag and removes them all from the
         * adapter's list, so only NativeTag modules remain. A null or empty list is left alone,
         * and errors from the removal are printed and ignored.
         */
        public void removeNativeTags() {
            List<FeedModule<?>> lists = getLists();
            List<FeedModule<?>> tempList = new ArrayList<>();
            if (lists != null && lists.isEmpty() == false) {
                for (FeedModule<?> module : lists) {
                    // 删除的模块为非NativeTag的View模块
                    if (TextUtils.equals(module.getDataTypeName(), "NativeTag") == false) {
                        tempList.add(module);
                    }
                }
                try {
                    lists.removeAll(tempList);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Linear scan for any module whose type name is NativeTag; the scroll listener and both
         * filter callbacks depend on it.
         */
        public boolean hasNativeTag() {
            List<FeedModule<?>> lists = getLists();
            if (lists != null && lists.isEmpty() == false) {
                for (FeedModule<?> module : lists) {
                    if (TextUtils.equals(module.getDataTypeName(), "NativeTag")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
