/*
 * Draws a red, outlined text block near the top-left of an activity's content area listing key :
 * value debug lines, and keeps a Memory line fresh while the developer display flag is on.
 * appendDebugInfo stores each pair in an insertion-ordered map, creates the view on first use,
 * then rewrites the whole text. scheduleRefresh posts a runnable on the main handler that appends
 * the memory line and calls scheduleRefresh again, forming a loop until cancelRefresh removes it.
 * Nothing shows unless AppConfig.DEBUG is set.
 */
package com.norveza.debug;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.controller.account.DevelopService;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 调试信息悬浮层：
 * 1、左上角打印内存信息，2s刷新一次；
 * 2、打印自定义信息，使用appendDebugInfo
 */
public class DebugInfoOverlay {

    private Activity mActivity;
    /**
     * LinkedHashMap keeps first-insertion order, so each line keeps its position; putting an
     * existing key only replaces its value.
     */
    private final Map<String, String> debugInfoMap = new LinkedHashMap<>();
    private StrokeTextView debugView;

    /**
     * Re-posts itself after each run, so one scheduleRefresh call keeps the refresh going; the
     * loop ends when the display flag is off at rescheduling time.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            appendMemoryInfo();
            scheduleRefresh();
        }
    };

    public DebugInfoOverlay(Activity activity) {
        mActivity = activity;
    }

    public void appendDebugInfo(String key, String value) {
        // Does nothing outside a debug build or without an activity; any exception while building
        // or updating the view is printed and swallowed.
        if (AppConfig.DEBUG && mActivity != null) {
            try {
                debugInfoMap.put(key, value);
                if (debugView == null) {
                    Application application = AppContextHolder.getApplication();
                    // 固定在左上角，向下偏移一部分
                    int padding = DisplayUtils.dip2px(application, 10f);
                    int topDeltaY = DisplayUtils.dip2px(application, 72f);
                    debugView = new StrokeTextView(application);
                    debugView.setPadding(padding, padding, padding, padding);
                    debugView.setY(topDeltaY);
                    debugView.setTextColor(Color.RED);
                    // The view is added as a child of the activity's android.R.id.content
                    // container, so it sits alongside the activity's own layout without a layout
                    // file of its own.
                    ViewGroup parent = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    parent.addView(debugView, params);
                }

                if (debugView != null) {
                    String totalInfo = "";
                    Iterator<Map.Entry<String, String>> iterator = debugInfoMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        // Puts a newline only between entries, e.g. Memory=12MB then Page=Home
                        // gives Memory : 12MB, a line break, then Page : Home.
                        totalInfo += (TextUtils.isEmpty(totalInfo) ? "" : "\n") + entry.getKey() + " : " + entry.getValue();
                    }
                    debugView.setText(totalInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void scheduleRefresh() {
        if (AppConfig.DEBUG && ServiceManager.getService(DevelopService.class).isDebugInfoDisplay()) {
            TaskScheduler.getInstance().getMainHandler().postDelayed(refreshRunnable, 2 * 1000);
        }
    }

    public void cancelRefresh() {
        if (AppConfig.DEBUG && ServiceManager.getService(DevelopService.class).isDebugInfoDisplay()) {
            TaskScheduler.getInstance().getMainHandler().removeCallbacks(refreshRunnable);
        }
    }

    private void appendMemoryInfo() {
        if (ServiceManager.getService(DevelopService.class).isDebugInfoDisplay()) {
            // A null or empty memory text leaves the previous Memory line in place.
            String memoryInfo = ServiceManager.getService(DevelopService.class).getMemoryUsageText();
            if (!TextUtils.isEmpty(memoryInfo)) {
                appendDebugInfo("Memory", memoryInfo);
            }
        }
    }
}
