/*
 * Tab page that fills its tabs first from a locally cached tab description and then from a network
 * request keyed by the same page key. loadTabs chains four tasks that alternate between a worker
 * thread and the UI thread, and each task passes its results to the next in a TaskResult. The
 * shared tabLoaded flag links the two sources: once cached tabs are applied, the network result is
 * discarded. The error view appears only when neither source produced a non-empty tab list, and a
 * retry reruns the whole chain.
 */
package com.norveza.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.tempstore.TempStore;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.bookstore.BookStoreTabUtils;
import com.norveza.bookstore.aggregate.AggregateRequest;
import com.norveza.browser.BrowserTabActivity;
import com.norveza.browser.BrowserTabParams;
import com.norveza.controller.network.data.Result;

/**
 * 自定义Tab样式的页面，tab内容先取缓存，再由网络请求拉取。
 */
public class NetTabActivity extends BrowserTabActivity {
    private String mPageKey;
    private boolean tabLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page key comes from TempStore under "pagekey"; any value that is not a String leaves
        // mPageKey null, and that null is still used for the cache lookup and the request.
        Object obj = TempStore.get("pagekey");
        if (obj != null && (obj instanceof String)) {
            mPageKey = (String) obj;
        }

        loadTabs();
    }

    protected void loadTabs() {
        // The loading view stays up until either cached tabs are applied or the network task
        // finishes.
        showLoadingView();
        new TaskManager("request_tabinfo_by_pagekey_task").
                addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        String tabsJson = BookStoreTabUtils.getCachedTabsJson(mPageKey);
                        // Only a non-empty cache string is parsed; otherwise this task sets no
                        // results.
                        if (!TextUtils.isEmpty(tabsJson)) {
                            result.setResults(new Object[] {
                                    BookStoreTabUtils.parseBrowserTabParams(tabsJson)
                            });
                        }
                        return result;
                    }
                }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                BrowserTabParams params = (BrowserTabParams) result.getResults()[0];
                // Cached tabs count only if they contain at least one tab; they are then shown at
                // once, and tabLoaded makes the later network result be ignored.
                if (params != null && params.getTabList() != null && !params.getTabList().isEmpty()) {
                    dismissLoadingView();
                    applyTabParams(params);
                    tabLoaded = true;
                }
                return result;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                // The request runs even when cached tabs were applied, and its Result is passed on
                // as the only element.
                AggregateRequest request = new AggregateRequest(mPageKey);
                Result response = request.getNetData();
                result.setResults(new Object[] {response});
                return result;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                // Both overlays are cleared before the tabLoaded check, so they go away whichever
                // source wins.
                dismissLoadingView();
                dismissNetErrorView();
                Result response = (Result)result.getResults()[0];

                //已经加载了缓存,抛弃网络结果.
                if(tabLoaded){
                    return null;
                }

                boolean success = false;
                // Success needs code 200 and a result holding a non-empty tab list; for example, a
                // 200 response with an empty list still leads to onLoadFail.
                if (response != null && response.getCode() == 200) {
                    BrowserTabParams params = (BrowserTabParams) response.getResult();
                    if (params != null && params.getTabList() != null && !params.getTabList().isEmpty()) {
                        applyTabParams(params);
                        success = true;
                    }
                }
                if (!success) {
                    onLoadFail();
                }
                return null;
            }
        }).execute();
    }

    private void applyTabParams(BrowserTabParams params) {
        // Position and tab list both come from the same params object, whether it was parsed from
        // the cache or returned by the network.
        updateTabInfoList(params.getPosition(), params.getTabList());
    }

    private void onLoadFail() {
        showNetErrorView();
    }

    @Override
    protected void onRetryClicked(View view) {
        // super runs first, then the full cache-then-network chain starts again.
        super.onRetryClicked(view);
        loadTabs();
    }
}
