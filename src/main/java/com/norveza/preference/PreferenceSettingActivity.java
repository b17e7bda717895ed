/*
 * Shows the preference categories as a list in which the user picks class ids, and persists the
 * chosen set. onCreate builds the views and then runs two chained task pipelines. The first loads
 * categories, saved ids and local ids on a worker thread, then binds the adapter on the UI thread.
 * The second merges ids fetched from the network, refreshes the adapter and hides the loading
 * view. Both pipelines and the adapter share selectedIds, and removeUnknownIds limits it to ids
 * the loaded categories offer; onDestroy saves any change with a timestamp and starts a background
 * job.
 */
package com.norveza.preference;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.activity.ActionBarActivity;
import com.norveza.home.MainActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.dialog.LoadingView;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.controller.main.R;
import com.norveza.preference.job.JobManager;
import com.norveza.service.external.ExternalIntentUtils;
import com.norveza.skin.manager.SkinUtils;
import com.norveza.statistics.PageUtConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 个性化喜好设置页面
 */
public class PreferenceSettingActivity extends ActionBarActivity {
    /**
     * Id that onOptionsMenuItemSelected compares against to recognise the bookstore entry.
     */
    private static final int MENU_ID_BOOKSTORE = 1;

    private View headerView;
    private ListView mListView;
    private LoadingView mLoadingView;
    private List<PreferenceCategory> preferenceCategories;
    private PreferenceSetAdapter adapter;
    /**
     * Working selection, replaced by the network result when one arrives and by the adapter's set
     * in onDestroy when they differ.
     */
    private HashSet<String> selectedIds;
    /**
     * Every class id offered by preferenceCategories, built on the first removeUnknownIds call
     * that has data and reused afterwards.
     */
    private Set<String> classIds;
    /**
     * Set when pending local ids were merged into a network result, which makes onDestroy save and
     * start the job even if the adapter's selection is unchanged.
     */
    private boolean hasLocalChanges = false;
    private PreferenceDataManager dataManager;
    /**
     * True when the launch source is "javascript"; the bookstore menu item is then not added.
     */
    private boolean fromJavascript = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && TextUtils.equals("javascript", ExternalIntentUtils.getLaunchSource(intent))) {
            fromJavascript = true;
        }
        setContentView(R.layout.act_user_preference_layout);
        dataManager = new PreferenceDataManager();
        initView();
        // Must follow initView, because the UI task of loadData uses mListView, headerView and
        // mLoadingView.
        loadData();
    }

    private void initView() {
        setActionBarTitle("");// 默认不显示标题
        if (SkinUtils.isSkinTitleBarEnabled()) {
            setActionBarBackgroundColorResId(R.drawable.titlebar_bg);
        } else {
            setActionBarBackgroundColorResId(R.color.action_bar_white);
        }
        mListView = findViewById(R.id.preference_listview);
        headerView = View.inflate(this, R.layout.item_preference_header, null);
        mLoadingView = findViewById(R.id.loading_view);
        mLoadingView.show();
    }

    private void loadData() {
        new TaskManager("preferenceSetInitData", true)
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskContext) {
                        preferenceCategories = dataManager.getCategories();
                        // Local selections are added on top of the saved ones, so the first
                        // display shows their union.
                        selectedIds = PreferenceDataManager.getSavedSelectedIds();
                        HashSet<String> localSelectedIds = dataManager.getLocalSelectedIds();
                        if (localSelectedIds != null && !localSelectedIds.isEmpty()) {
                            selectedIds.addAll(localSelectedIds);
                        }
                        // Drops ids that no loaded category offers; for example, saved {a, b} with
                        // categories listing only a leaves {a}.
                        removeUnknownIds();
                        return null;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskContext) {
                        adapter = new PreferenceSetAdapter(PreferenceSettingActivity.this, preferenceCategories);
                        adapter.setSelectedIds(selectedIds);
                        mListView.setAdapter(adapter);
                        mListView.addHeaderView(headerView);
                        // Started only after the adapter exists, since the second pipeline's UI
                        // step calls adapter.setSelectedIds.
                        loadDataFromNet();
                        return null;
                    }
                })
                .execute();
    }

    private void loadDataFromNet() {
        new TaskManager("preferenceSetLoadDataFromNet", true)
                .addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskContext) {
                        // 从网络加载数据
                        HashSet<String> netIds = dataManager.fetchSelectedIdsFromNet();
                        if (netIds != null) {
                            // The network set replaces the saved one rather than merging with it;
                            // only pending local ids are merged back, then the local record is
                            // cleared and the union saved.
                            selectedIds = netIds;
                            HashSet<String> localSelectedIds = dataManager.getLocalSelectedIds();
                            if (localSelectedIds != null && !localSelectedIds.isEmpty()) {
                                hasLocalChanges = true;
                                selectedIds.addAll(localSelectedIds);
                                dataManager.clearLocalSelectedIds();
                            }
                            PreferenceDataManager.saveSelectedIds(selectedIds);
                        }
                        // Runs even when netIds is null, filtering the set from the first load
                        // again; classIds is cached, so only the filtering is repeated.
                        removeUnknownIds();
                        return null;
                    }
                })
                .addTask(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskContext) {
                        adapter.setSelectedIds(selectedIds);
                        // Saved again after filtering, so the stored set holds only ids known to
                        // the categories.
                        PreferenceDataManager.saveSelectedIds(selectedIds);
                        mLoadingView.dismiss();
                        return null;
                    }
                })
                .execute();
    }

    /**
     * 从本地记录中去除不存在的id
     */
    private void removeUnknownIds() {
        // Does nothing while either load step has left its field null.
        if (preferenceCategories != null && selectedIds != null) {
            if (classIds == null) {
                classIds = new HashSet<>();
                for (PreferenceCategory category : preferenceCategories) {
                    List<PreferenceItem> preferenceItems = category.getItems();

                    if (preferenceItems != null) {
                        for (PreferenceItem preferenceItem : preferenceItems) {
                            classIds.add(preferenceItem.getClassId());
                        }
                    }
                }
            }
            Iterator<String> iterator = selectedIds.iterator();
            while (iterator.hasNext()) {
                String selectedId = iterator.next();
                if (!classIds.contains(selectedId)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null if the activity is destroyed before the first UI task ran, and then
        // nothing is saved.
        if (adapter != null) {
            HashSet<String> tmpIds = adapter.getSelectedIds();
            // Saves only when the adapter's selection differs from the loaded set, or when local
            // ids were merged during the network load; the update time and the
            // "job_preference_set" job follow that save.
            if ((tmpIds != null && !selectedIds.equals(tmpIds)) || hasLocalChanges) {
                selectedIds = adapter.getSelectedIds();
                PreferenceDataManager.saveSelectedIds(selectedIds);
                PreferenceDataManager.saveUpdateTime(System.currentTimeMillis());
                JobManager.getInstance().startJob("job_preference_set");
            }
        }
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        if (!fromJavascript) {
            addBookstoreMenuItem(actionBar);
        }
    }

    private void addBookstoreMenuItem(ActionBar actionBar) {
        MenuItem item = new MenuItem(this, MENU_ID_BOOKSTORE, getString(R.string.my_favorit_go_shucheng));
        item.setAlwaysShow(true);
        actionBar.addMenuItem(item);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == MENU_ID_BOOKSTORE) {
            // Opens the main screen on its bookstore tab.
            MainActivity.startWithTab(this, "tag_bookstore");
        }
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        return new Pair<>("page_personal_setting_read", PageUtConstants.PAGE_SPM_PERSONAL_SETTING);
    }
}
