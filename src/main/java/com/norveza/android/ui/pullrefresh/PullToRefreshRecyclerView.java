/*
 * Pull-to-refresh container around an SQRecyclerView inflated from a layout. The header loading
 * layout is kept in a field so callers can later change its hint text or show a success, failure
 * or no-network state. Each of those result setters ends by posting completePullRefresh, which
 * ends the pull-down refresh on the main thread. headerLoadingLayout is assigned only in
 * createHeaderLoadingLayout, so the setters rely on that having run first.
 */
package com.norveza.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.ui.R;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.ui.pullrefresh.NorvezaHeaderLoadingLayout;

/**
 * 基于RecyclerView的刷新View。
 *
 */
public class PullToRefreshRecyclerView extends AbsPullToRefreshRecyclerView<SQRecyclerView> {

    private NorvezaHeaderLoadingLayout headerLoadingLayout;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        // Enables load-on-scroll and pull-down refresh, and disables pull-up loading.
        setPullLoadInit(false);
        setPullLoadEnabled(false);
        setScrollLoadEnabled(true);
        setPullRefreshEnabled(true);
    }

    @Override
    public SQRecyclerView newRecyclerView(Context context, AttributeSet attrs) {
        // Inflated with a null parent, so no parent layout params are applied here; the cast
        // requires the layout's root to be an SQRecyclerView.
        final SQRecyclerView recyclerView = (SQRecyclerView) LayoutInflater.from(
                context).inflate(R.layout.view_pull_to_refresh_recycler_layout, null);
        return recyclerView;
    }

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        headerLoadingLayout = new NorvezaHeaderLoadingLayout(context, attrs);
        headerLoadingLayout.setLoadingMode(2);
        headerLoadingLayout.setWhiteIcon(true);
        // 设置背景色
        headerLoadingLayout.setBackgroundColorRes(R.color.c_transparent);
        // 设置文案颜色
        headerLoadingLayout.setRefreshHintTextColorRes(R.color.c3);
        return headerLoadingLayout;
    }

    public void setPullRefreshText(CharSequence refreshText){
        headerLoadingLayout.setHintText(refreshText);
    }

    public void setPullRefreshNoNetWork(String text) {
        if (headerLoadingLayout != null) {
            headerLoadingLayout.setNoNetworkSurface(text);
            completePullRefresh();
        }
    }

    public void setPullRefreshResult(boolean success, String text){
        if(success){
            headerLoadingLayout.setSuccessSurface(text);
        }else{
            headerLoadingLayout.setFailSurface(text);
        }
        completePullRefresh();
    }

    private void completePullRefresh() {
        // Posted to the main handler, so onPullDownRefreshComplete runs on the main thread in a
        // later message rather than inside the caller.
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onPullDownRefreshComplete();
                // Re-applies the pull-refresh flag only when it is already enabled.
                if (isPullRefreshEnabled()) {
                    setPullRefreshEnabled(true);
                }
            }
        });
    }
}
