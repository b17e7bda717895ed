/*
 * Pull-to-refresh list with calls for ending a pull refresh with a success, failure or no-network
 * message. Each call first sets the header's surface and then posts the base class's completion
 * and the re-enabling of pull refresh to the main handler. The header is created by the base class
 * through createHeaderLoadingLayout and kept in a field so these calls can reach it.
 */
package com.norveza.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.android.ui.pullrefresh.PullToRefreshListView;
import com.norveza.controller.main.R;
import com.norveza.support.global.scheduler.TaskScheduler;

/**
 * List whose header is a NorvezaHeaderLoadingLayout in mode 2 on a transparent background.
 */
public class NorvezaPullToRefreshListView extends PullToRefreshListView {

    public NorvezaPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NorvezaPullToRefreshListView(Context context) {
        super(context);
    }

    public NorvezaPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private NorvezaHeaderLoadingLayout headerLayout;

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        // Kept in a field because the result methods below need this header's surface methods,
        // which the base LoadingLayout type lacks.
        headerLayout = new NorvezaHeaderLoadingLayout(context, attrs);
        headerLayout.setLoadingMode(2);
        headerLayout.setBackgroundColorRes(R.color.c_transparent);
        return headerLayout;
    }

    /**
     * 设置下拉无网络样式
     *
     * @param hintText
     */
    public void setPullRefreshNoNetWork(String hintText) {
        // While no header exists, neither the surface nor the completion is applied.
        if (headerLayout != null) {
            headerLayout.setNoNetworkSurface(hintText);
            completePullRefresh();
        }
    }

    /**
     * 设置下拉刷新完成样式，并能带有提示信息，如果提示信息为空，则显示非刷新状态的文案
     */
    public void setPullRefreshResult(boolean success, String hintText) {
        if (success) {
            headerLayout.setSuccessSurface(hintText);
        } else {
            headerLayout.setFailSurface(hintText);
        }
        completePullRefresh();
    }

    /**
     * 下拉刷新完成
     */
    private void completePullRefresh() {
        // Posting instead of running inline lets the completion run after the current main-thread
        // work, with the header already showing the result text.
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onPullDownRefreshComplete();
                // Pull refresh is enabled again after each completion.
                setPullRefreshEnabled(true);
            }
        });
    }

}
