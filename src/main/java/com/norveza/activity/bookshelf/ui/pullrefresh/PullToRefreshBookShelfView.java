/*
 * A pull-to-refresh bookshelf list that wraps an SQRecyclerView inflated from a layout and allows
 * only pull-down refresh. Each constructor calls init after super, which turns off pull-up and
 * scroll loading and turns on pull refresh. The header built in createHeaderLoadingLayout is kept
 * in a field so that the four public setters can pass success, failure, no-network and hint text
 * to it. Those setters only work after createHeaderLoadingLayout has run.
 */
package com.norveza.activity.bookshelf.ui.pullrefresh;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.norveza.android.ui.pullrefresh.AbsPullToRefreshRecyclerView;
import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.main.R;
import com.norveza.ui.pullrefresh.NorvezaHeaderLoadingLayout;

/**
 * 下拉刷新的书架列表
 */
public class PullToRefreshBookShelfView extends AbsPullToRefreshRecyclerView<SQRecyclerView> {

    /**
     * Assigned only in createHeaderLoadingLayout and null until then, so calling any
     * setPullRefresh* method or setPullRefreshText earlier throws a NullPointerException.
     */
    private NorvezaHeaderLoadingLayout headerLoadingLayout;

    public PullToRefreshBookShelfView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshBookShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after super(...) in every constructor, so these three settings apply on top of the base
     * view's construction.
     */
    private void init(Context context) {
        setPullLoadEnabled(false);
        setScrollLoadEnabled(false);
        setPullRefreshEnabled(true);
    }

    @Override
    public SQRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so no parent layout params are applied here; the cast
        // requires the layout's root element to be an SQRecyclerView.
        return (SQRecyclerView) inflater.inflate(R.layout.act_bookshelf_list_layout, null);
    }


    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        Resources res = context.getResources();
        // One refreshing string is reused below for the pull, release and refreshing labels, so
        // the header shows the same text through the whole gesture.
        String refreshingLabel = res.getString(R.string.bookshelf_pull_to_refresh_refreshing_text);
        String netError = res.getString(R.string.pulltorefresh_no_net);
        headerLoadingLayout = new NorvezaHeaderLoadingLayout(context, attrs);
        headerLoadingLayout.setWhiteIcon(true);
        headerLoadingLayout.setBackgroundColorRes(R.color.c_transparent);
        headerLoadingLayout.setRefreshHintTextColorRes(R.color.c3);
        headerLoadingLayout.setRefreshingLabel(refreshingLabel);
        headerLoadingLayout.setReleaseLabel(refreshingLabel);
        headerLoadingLayout.setPullLabel(refreshingLabel);
        headerLoadingLayout.setNetErrorText(netError);
        return headerLoadingLayout;
    }

    //设置下拉同步成功时的文字
    public void setPullRefreshSuccess(String viewText) {
        headerLoadingLayout.setSuccessSurface(viewText);
    }

    //设置下拉同步没网络时的文字
    public void setPullRefreshNoNetWork(String viewText) {
        headerLoadingLayout.setNoNetworkSurface(viewText);
    }

    //设置下拉同步同步失败的文字
    public void setPullRefreshFail(String viewText) {
        headerLoadingLayout.setFailSurface(viewText);
    }

    //设置放开刷新的文字
    public void setPullRefreshText(CharSequence text) {
        headerLoadingLayout.setHintText(text);
    }
}
