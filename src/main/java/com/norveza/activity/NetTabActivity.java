/*
 * Opens a tab page identified by a page key and fills its tabs in two stages. The static entry
 * points pass the key to the base class's open, and onCreate takes it back from IntentArgs.Store
 * under "pagekey". loadTabInfo queues four tasks that alternate between a worker thread and the UI
 * thread. The first two fetch tab JSON through BookstoreTabHelper, parse it and show it. The last
 * two request tab info over the network and show that result unless the first stage already
 * succeeded. tabLoaded is the flag the two stages share.
 */
package com.norveza.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bravadex.android.utils.IntentArgs;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskContext;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.bookstore.BookstoreTabHelper;
import com.norveza.bookstore.request.TabInfoRequest;
import com.norveza.browser.BrowserTabActivity;
import com.norveza.browser.BrowserTabParams;
import com.norveza.controller.network.data.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过网络地址加载 tab 的 Activity 页面
 */
public class NetTabActivity extends BrowserTabActivity {

    private String mPageKey;
    /**
     * Set once the first stage shows a non-empty tab list; the last task then ignores the network
     * result.
     */
    private boolean tabLoaded = false;

    public static void openWithPageKey(Context context, String pageKey) {
        BrowserTabParams params = new BrowserTabParams();
        params.setPageKey(pageKey);
        open(context, params, NetTabActivity.class);
    }

    /**
     * Empty input opens nothing, and malformed JSON is only logged. A missing "pageKey" makes
     * optString return an empty string, which is still passed on.
     */
    public static void openFromJson(Context context, String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                String pageKey = json.optString("pageKey");
                openWithPageKey(context, pageKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instanceof check also rejects null, so mPageKey stays null when the store holds no
        // string under this key.
        final Object pageKey = IntentArgs.Store.get("pagekey");
        if (pageKey != null && pageKey instanceof String) {
            mPageKey = (String) pageKey;
        }

        loadTabInfo();
    }

    /**
     * Each UI task reads tc.getResults()[0] and relies on the worker task queued just before it to
     * have set that result.
     */
    protected void loadTabInfo() {
        showLoadingView();
        TaskManager taskManager = new TaskManager("request_tabinfo_by_pagekey_task");
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskContext onExecute(TaskContext tc) {
                final String json = BookstoreTabHelper.getTabInfoJson(mPageKey);
                if (!TextUtils.isEmpty(json)) {
                    final BrowserTabParams tabParams = BookstoreTabHelper.parseTabParams(json);
                    tc.setResults(new Object[]{tabParams});
                }
                return tc;
            }
        });
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskContext onExecute(TaskContext tc) {
                BrowserTabParams tabParams = (BrowserTabParams) tc.getResults()[0];
                // Only a non-empty tab list counts here; otherwise the loading view stays up and
                // the network stage decides.
                if (tabParams != null && tabParams.getTabList() != null && !tabParams.getTabList().isEmpty()) {
                    dismissLoadingView();
                    showTabs(tabParams);
                    tabLoaded = true;
                }
                return tc;
            }
        });
        // This request runs even when the first stage succeeded; in that case the next task
        // discards its result.
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskContext onExecute(TaskContext tc) {
                TabInfoRequest request = new TabInfoRequest(mPageKey);
                Result result = request.requestTabInfo();
                tc.setResults(new Object[]{result});
                return tc;
            }
        });
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskContext onExecute(TaskContext tc) {
                // Both overlays are cleared before the tabLoaded check, so whichever path follows
                // starts from a clean screen.
                dismissLoadingView();
                dismissNetErrorView();

                Object[] arrObject = tc.getResults();
                Result result = (Result) arrObject[0];

                if (tabLoaded) {
                    return null;
                }
                boolean ret = false;
                // A result counts only with code 200 and a non-empty tab list. Any other outcome,
                // including a null result, shows the net error view, and its retry runs
                // loadTabInfo again.
                if (result != null && result.getCode() == 200) {
                    BrowserTabParams tabParams = (BrowserTabParams) result.getResult();
                    if (tabParams != null && tabParams.getTabList() != null && !tabParams.getTabList().isEmpty()) {
                        showTabs(tabParams);
                        ret = true;
                    }
                }
                if (!ret) {
                    onLoadFail();
                }
                return null;
            }
        });
        taskManager.execute();
    }

    private void showTabs(BrowserTabParams tabParams) {
        updateTabInfoList(tabParams.getPosition(), tabParams.getTabList());
    }

    private void onLoadFail() {
        showNetErrorView();
    }

    @Override
    protected void onRetryClicked(View view) {
        super.onRetryClicked(view);
        loadTabInfo();
    }
}
