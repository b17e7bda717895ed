/*
 * Hosts the bookshelf's recycler list inside a pull-to-refresh container that allows only
 * pull-down refresh, with no pull-up or scroll loading. The base class obtains the list through
 * newRecyclerView and the header through createHeaderLoadingLayout. The header is kept in a field
 * so the public setters can later switch it to success, no-network or failure states, or change
 * its hint text.
 */
package com.norveza.bookshelf.container.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.norveza.android.ui.pullrefresh.AbsPullToRefreshRecyclerView;
import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.controller.main.R;
import com.norveza.ui.pullrefresh.NorvezaHeaderLoadingLayout;

public class PullToRefreshBookShelfView extends AbsPullToRefreshRecyclerView<SQRecyclerView> {

    private NorvezaHeaderLoadingLayout headerLoadingLayout;

    public PullToRefreshBookShelfView(Context context) {
        super(context);
    }

    public PullToRefreshBookShelfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshBookShelfView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        setPullLoadEnabled(false);
        setScrollLoadEnabled(false);
        setPullRefreshEnabled(true);
    }

    @Override
    public SQRecyclerView newRecyclerView(Context context, AttributeSet attrs) {
        // The cast requires the root of act_bookshelf_list_layout to be an SQRecyclerView,
        // otherwise it throws ClassCastException. Inflating with a null parent means the root's
        // layout_ attributes are not applied here.
        return (SQRecyclerView) LayoutInflater.from(context).inflate(R.layout.act_bookshelf_list_layout, null);
    }

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        headerLoadingLayout = new NorvezaHeaderLoadingLayout(context, attrs);
        headerLoadingLayout.setLoadingMode(2);
        headerLoadingLayout.setWhiteIcon(true);
        headerLoadingLayout.setBackgroundColorRes(R.color.head_green);
        headerLoadingLayout.setRefreshHintTextColorRes(R.color.c3);
        return headerLoadingLayout;
    }

    /**
     * These setters dereference headerLoadingLayout, which stays null until
     * createHeaderLoadingLayout has run.
     */
    public void setPullRefreshSuccess(String reason) {
        headerLoadingLayout.setSuccessSurface(reason);
    }

    public void setPullRefreshNoNetWork(String reason) {
        headerLoadingLayout.setNoNetworkSurface(reason);
    }

    public void setPullRefreshFail(String reason) {
        headerLoadingLayout.setFailSurface(reason);
    }

    public void setPullRefreshText(CharSequence text) {
        headerLoadingLayout.setHintText(text);
    }
}
