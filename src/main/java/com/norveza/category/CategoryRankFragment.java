/*
 * Builds one category tab page, with a rank list on one side and a content feed with a tip header
 * on the other. loadRankData chains tasks on the fragment's TaskManager: it shows loading, fetches
 * the rank configs for tabCode on a worker thread, and picks the selected config, by rankCode when
 * it matches and otherwise the first. It then loads that rank's content through
 * CategoryPageLoader, falls back to cached content, and shows the result. Picking another rank
 * runs loadContentData, which shows the cached page first, then network data. Both chains are
 * skipped while the TaskManager is running, and selectedRankConfig is shared between the chains,
 * the click handler and the retry button.
 */
package com.norveza.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.category.feed.CategoryDataCache;
import com.norveza.category.feed.CategoryRankConfigRequest;
import com.norveza.category.model.CategoryClassRankData;
import com.norveza.category.model.CategoryRank;
import com.norveza.category.model.CategoryRankConfigData;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.feed.container.FeedListAdapter;
import com.norveza.feed.container.source.FeedModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类的列表状态页
 */
public class CategoryRankFragment extends PreloadableContentFragment {
    private EmptyView emptyView;
    private TextView tipTitleView;
    private TextView tipSubTitleView;
    private LoadingView loadingView;

    private RecyclerView categoryListView;
    private RecyclerView contentRecyclerView;

    private CategoryRankAdapter rankAdapter;
    private FeedListAdapter contentAdapter;
    private CategoryPageLoader categoryDataSource;
    private View tipContentView;

    private String tabCode;
    private String pageKey;
    private String fromSource;
    /**
     * Rank to preselect once configs load; empty means the first config is selected.
     */
    private String rankCode;
    /**
     * Null until configs are loaded or a rank is clicked; compared by identity in the click
     * handler.
     */
    private CategoryRankConfigData selectedRankConfig;

    public CategoryRankFragment(String tabCode, String pageKey, String fromSource) {
        // Delegates with an empty rank code, so the first rank is selected by default.
        this(tabCode, "", pageKey, fromSource);
    }

    public CategoryRankFragment(String tabCode, String rankCode, String pageKey, String fromSource) {
        this.tabCode = tabCode;
        this.rankCode = rankCode;
        this.pageKey = pageKey;
        this.fromSource = fromSource;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.category_list_page_state, container, false);

        categoryListView = view.findViewById(R.id.category_list_recycler_view);
        categoryListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        contentRecyclerView = view.findViewById(R.id.category_content_recycler_view);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        tipContentView = view.findViewById(R.id.category_content_tip_content);
        tipTitleView = view.findViewById(R.id.category_content_tip_title);
        tipSubTitleView = view.findViewById(R.id.category_content_tip_sub_title);

        loadingView = view.findViewById(R.id.category_content_loading_view);

        emptyView = view.findViewById(R.id.category_content_empty_view);
        emptyView.setIconImage(R.drawable.icon_empty);
        emptyView.setEmptyText("网络异常!");
        emptyView.setButtonText("重试");
        emptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only the current rank's content; loadContentData returns at once while
                // selectedRankConfig is null.
                loadContentData(selectedRankConfig);
            }
        });
        loadingView.setTransparentBackground();

        // Runs after all views are found, because init attaches adapters to both lists.
        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports pageKey as spm and tabCode as the tab; nothing is sent if either is empty.
        CategoryReporter.reportMainTabPagerExpose(fromSource, pageKey, tabCode);
    }

    public void setRankCode(String rankCode) {
        // Affects only the next loadRankData; a selection already made is not changed here.
        this.rankCode = rankCode;
    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        // Reruns the full chain, configs and then content.
        loadRankData();
    }

    private void init() {
        // The loader is built with the "homeCategoryContent" key and this page's pageKey.
        categoryDataSource = createCategoryDataSource();
        rankAdapter = new CategoryRankAdapter(getContext());
        categoryListView.setAdapter(rankAdapter);

        rankAdapter.setOnItemClickListener(new CategoryRankConfigListener() {
            @Override
            public void onRankConfigLoaded(CategoryRankConfigData rankConfig) {
                if (rankConfig == null) {
                    return;
                }

                // Identity check, so clicking the already selected entry does not reload content.
                if (selectedRankConfig == rankConfig) {
                    return;
                }

                selectedRankConfig = rankConfig;

                // Needed because the adapter's click handler changes flags without redrawing.
                rankAdapter.notifyDataSetChanged();

                loadContentData(rankConfig);

                // Reports the tab code and the clicked rank's name under pageKey as spm.
                CategoryReporter.reportRankClick(fromSource, pageKey, tabCode,
                        selectedRankConfig.getName());
            }
        });

        contentAdapter = new FeedListAdapter(getContext());
        contentRecyclerView.setAdapter(contentAdapter);

        loadRankData();
    }

    private CategoryPageLoader createCategoryDataSource() {
        return new CategoryPageLoader("homeCategoryContent", pageKey);
    }

    private void loadRankData() {
        // Offline with no cached configs shows the error view and schedules nothing; offline with
        // a cache goes on to load from it.
        if (!NetworkUtils.isNetworkConnected()) {
            if (TextUtils.isEmpty(CategoryDataCache.loadValue("homeCategoryContent_" + tabCode))) {
                showNetErrorView();
                return;
            }
        }

        TaskManager taskManager = getTaskManager();
        // A call made while the chain is running is dropped, not queued.
        if (taskManager != null && taskManager.getState() != TaskManager.State.RUNNING) {
            // The steps run in order and pass data to the next through taskResult.
            taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult taskResult) {
                    showLoadingView();
                    dismissNetErrorView();
                    return taskResult;
                }
            })
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskResult onExecute(TaskResult taskResult) {
                            List<CategoryRankConfigData> response = null;
                            // 获取分类排行的配置数据
                            if (!NetworkUtils.isNetworkConnected()) {
                                String cache = CategoryDataCache.loadValue("homeCategoryContent_" + tabCode);
                                if (!TextUtils.isEmpty(cache)) {
                                    response = CategoryRankConfigData.parseCategoryRankList(cache);
                                    // An empty cache offline leaves the result unset, and the next
                                    // step then shows the error view.
                                    taskResult.setResult(response);
                                }
                            } else {
                                CategoryRankConfigRequest categoryRequest = new CategoryRankConfigRequest();
                                Map<String, String> params = new HashMap<>(16);
                                params.put("tabCode", tabCode);
                                categoryRequest.setParams(params);
                                Result result = categoryRequest.getNetData();
                                // The network result is parsed from its string form.
                                response = CategoryRankConfigData.parseCategoryRankList((String) result.getResult());
                                // A null or empty list falls back to the cached configs; with no
                                // cache it stays null or empty.
                                if ((response == null) || (response != null && response.isEmpty())) {
                                    String cache = CategoryDataCache.loadValue("homeCategoryContent_" + tabCode);
                                    if (!TextUtils.isEmpty(cache)) {
                                        response = CategoryRankConfigData.parseCategoryRankList(cache);
                                    }
                                } else {

                                    // 更新顶部排行配置数据的缓存
                                    CategoryDataCache.saveValue("homeCategoryContent_" + tabCode, (String) result.getResult());
                                }
                                // Set even when null or empty, so the next step can show the error
                                // view.
                                taskResult.setResult(response);
                            }

                            return taskResult;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskResult onExecute(TaskResult taskResult) {
                            // 设置顶部排行配置数据到适配器中去
                            List<CategoryRankConfigData> rankConfigList = (List<CategoryRankConfigData>) taskResult.getResult();
                            if (rankConfigList != null && rankConfigList.size() > 0) {
                                // Example: codes [a, b, c] with rankCode "b" select index 1; with
                                // no match the first is selected below.
                                if (!TextUtils.isEmpty(rankCode)) {
                                    int size = rankConfigList.size();
                                    for (int i = 0; i < size; i++) {
                                        CategoryRankConfigData rankConfigData = rankConfigList.get(i);
                                        if (TextUtils.equals(rankCode, rankConfigData.getRankCode())) {
                                            rankConfigData.setSelected(true);
                                            selectedRankConfig = rankConfigData;
                                            break;
                                        }
                                    }
                                }

                                // Falls back to the first entry only when nothing is selected, so
                                // a selection left from an earlier load is kept.
                                if (selectedRankConfig == null) {
                                    // 默认选中第一个
                                    selectedRankConfig = rankConfigList.get(0);
                                    selectedRankConfig.setSelected(true);
                                }
                                rankAdapter.setRankConfigs(rankConfigList);
                            } else {
                                // The chain still goes on to the content step, which then runs
                                // with whatever selection is set.
                                showNetErrorView();
                            }

                            return taskResult;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                        @Override
                        public TaskResult onExecute(TaskResult taskResult) {
                            // 获取分类内容的数据
                            LinkedHashMap<String, String> params = new LinkedHashMap<>();
                            List<FeedModule<?>> moduleList = null;
                            if (categoryDataSource != null) {
                                params.put("tabCode", tabCode);
                                // The network load is made only when a rank is selected.
                                if (rankAdapter != null && selectedRankConfig != null) {
                                    params.put("rankCode", selectedRankConfig.getRankCode());
                                    params.put("rankType", selectedRankConfig.getRankType());
                                    moduleList = categoryDataSource.loadPage(params, tabCode, selectedRankConfig.getRankType(), selectedRankConfig.getRankCode(), fromSource);
                                }
                            }
                            // Null or empty network content falls back to the cached page, with
                            // empty rank type and code when no rank is selected.
                            if ((moduleList == null) || (moduleList != null && moduleList.isEmpty())) {
                                moduleList = categoryDataSource.loadCachedPage(params, tabCode, selectedRankConfig != null ? selectedRankConfig.getRankType() : "", selectedRankConfig != null ? selectedRankConfig.getRankCode() : "", fromSource);
                            }
                            taskResult.setResult(moduleList);
                            return taskResult;
                        }
                    })
                    .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                        @Override
                        public TaskResult onExecute(TaskResult taskResult) {
                            // 设置分类内容的数据到适配器中去
                            List<FeedModule<?>> moduleList = (List<FeedModule<?>>) taskResult.getResult();
                            boolean isAdapterDataLoaded = moduleList != null && !moduleList.isEmpty() ? true : false;

                            if (isAdapterDataLoaded) {
                                // The first module drives the tip header above the content.
                                FeedModule<?> headerModule = moduleList.get(0);
                                if (headerModule != null) {
                                    updateTipView(headerModule);
                                }

                                contentAdapter.initData(moduleList);
                                contentAdapter.notifyDataSetChanged();

                                emptyView.setVisibility(View.GONE);

                            } else {
                                // The empty view appears only when a rank is selected; with no
                                // selection, the config step has already shown the error view.
                                emptyView.setVisibility(selectedRankConfig == null ? View.GONE : View.VISIBLE);
                            }
                            // Loading is dismissed whether or not content was loaded.
                            dismissLoadingView();
                            return taskResult;
                        }
                    }).execute();
        }
    }

    private void loadContentData(CategoryRankConfigData configData) {
        TaskManager taskManager = getTaskManager();
        // The call is dropped when the chain is running or no rank is given.
        if (taskManager == null || taskManager.getState() == TaskManager.State.RUNNING || configData == null) {
            return;
        }

        // Built once and captured by all three tasks, so every step asks for the same rank.
        final LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tabCode", tabCode);
        params.put("rankCode", configData.getRankCode());
        params.put("rankType", configData.getRankType());
        taskManager
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        // 加载缓存数据
                        List<FeedModule<?>> moduleList = categoryDataSource.loadCachedPage(params, tabCode, configData.getRankType(), configData.getRankCode(), fromSource);
                        if (moduleList != null && !moduleList.isEmpty()) {
                            // 用缓存数据更新视图
                            FeedModule<?> headerModule = moduleList.get(0);
                            updateTipView(headerModule);

                            contentAdapter.initData(moduleList);
                        }
                        // The cached list, possibly null, is passed on as the fallback for the
                        // network step.
                        taskResult.setResult(moduleList);
                        return taskResult;
                    }
                })
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        // 获取数据
                        List<FeedModule<?>> moduleList = null;
                        if (categoryDataSource != null) {
                            moduleList = categoryDataSource.loadPage(params, tabCode, configData.getRankType(), configData.getRankCode(), fromSource);
                        }
                        // A null or empty network result reuses the cached list from the first
                        // step.
                        if ((moduleList == null) || (moduleList != null && moduleList.isEmpty())) {
                            moduleList = (List<FeedModule<?>>) taskResult.getResult();
                        }
                        taskResult.setResult(moduleList);
                        return taskResult;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        loadingView.setVisibility(View.GONE);
                        // 更新视图数据
                        List<FeedModule<?>> moduleList = (List<FeedModule<?>>) taskResult.getResult();
                        boolean isAdapterDataLoaded = moduleList != null && !moduleList.isEmpty() ? true : false;
                        if (isAdapterDataLoaded) {
                            showContentList(moduleList);
                        } else {
                            // Clears the list so items of the previous rank are not left showing
                            // under the empty view.
                            contentAdapter.initData(new ArrayList<FeedModule<?>>());
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        return taskResult;
                    }
                })
                .execute();
    }

    /**
     * For "rank" modules the tip shows the book title and subtitle, and for "classRank" the class
     * rank title and subtitle; other types hide the tip. A null module, or a matching type with
     * null data, leaves the tip unchanged.
     */
    private void updateTipView(FeedModule<?> feedModule) {
        if (feedModule != null) {
            if (TextUtils.equals("rank", feedModule.getDataType())) {
                // The cast depends on the "rank" data type carrying CategoryRank data.
                CategoryRank categoryRank = (CategoryRank) feedModule.getData();
                if (categoryRank != null && categoryRank.getCategoryBook() != null) {
                    setTipText(categoryRank.getCategoryBook().getTitle(), categoryRank.getCategoryBook().getSubTitle());
                }
            } else if (TextUtils.equals("classRank", feedModule.getDataType())) {
                CategoryClassRankData classRankData = (CategoryClassRankData) feedModule.getData();
                if (classRankData != null) {
                    setTipText(classRankData.getTitle(), classRankData.getSubTitle());
                }
            } else {
                tipContentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when a non-empty list was shown; it also refreshes the tip and hides the
     * empty view.
     */
    private boolean showContentList(List<FeedModule<?>> moduleList) {
        boolean isAdapterDataLoaded = moduleList != null && !moduleList.isEmpty() ? true : false;

        if (isAdapterDataLoaded) {
            FeedModule<?> headerModule = moduleList.get(0);
            updateTipView(headerModule);

            // Scrolls to the top first, so a new rank's list starts at its first item.
            contentRecyclerView.scrollToPosition(0);
            contentAdapter.initData(moduleList);
            contentAdapter.notifyDataSetChanged();

            emptyView.setVisibility(View.GONE);

            return true;
        } else {
            return false;
        }
    }

    private void setTipText(String title, String subTitle) {
        // The tip is hidden only when both texts are empty; a single empty text shows a blank
        // line.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            tipContentView.setVisibility(View.GONE);
        } else {
            tipContentView.setVisibility(View.VISIBLE);
            tipTitleView.setText(title);
            tipSubTitleView.setText(subTitle);
        }
    }
}
