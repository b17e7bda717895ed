/*
 * Pull-to-refresh container around the personal page. It inflates PersonalViewBinding as the
 * refreshable content, enables only pull-down refresh, and allows the pull once the binding's
 * RecyclerView is at its top. The header is a NorvezaHeaderLoadingLayout that the base class
 * creates through createHeaderLoadingLayout. It is kept in a field so its hint text and no-network
 * state can be changed later. A no-network message ends the running refresh on the main thread.
 */
package com.norveza.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.controller.main.binding.PersonalViewBinding;
import com.norveza.controller.ui.R;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.ui.pullrefresh.NorvezaHeaderLoadingLayout;

public class PullRoRefreshPersonalView extends PullToRefreshBase<View> {

    private NorvezaHeaderLoadingLayout headerLayout;
    /**
     * Set in createRefreshableView; isScrolledToTop reads rvPersonal from it, so it must exist
     * before any pull is checked.
     */
    PersonalViewBinding binding;

    public PullRoRefreshPersonalView(Context context) {
        super(context);
    }

    public PullRoRefreshPersonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRoRefreshPersonalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        // Pull-up loading and scroll loading are both off, so only pull-down refresh stays active.
        setPullLoadInit(false);
        setPullLoadEnabled(false);
        setScrollLoadEnabled(false);
        setPullRefreshEnabled(true);
    }

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        binding = PersonalViewBinding.inflate(LayoutInflater.from(context));
        return binding.getRoot();
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isScrolledToTop();
    }

    /**
     * An empty list, or one with no laid-out children, counts as being at the top, so refresh can
     * start on a blank page.
     */
    public boolean isScrolledToTop() {
        RecyclerView.Adapter adapter = binding.rvPersonal.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        RecyclerView.LayoutManager layoutManager = binding.rvPersonal.getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return true;
        }
        View firstVisibleChild = layoutManager.findViewByPosition(0);
        if (firstVisibleChild != null) {
            // Item 0 is visible, and it counts as the top only when its top edge has not moved
            // above the list; after a small scroll, getTop of -12 returns false.
            return firstVisibleChild.getTop() >= 0;
        }
        // Position 0 is not laid out, so the list is scrolled past its first item.
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        return false;
    }

    @Override
    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        headerLayout = new NorvezaHeaderLoadingLayout(context, attrs);
        headerLayout.setLoadingMode(2);
        headerLayout.setWhiteIcon(true);
        headerLayout.setBackgroundColorRes(R.color.c_transparent);
        headerLayout.setRefreshHintTextColorRes(R.color.c3);
        return headerLayout;
    }

    public void setPullRefreshText(CharSequence text) {
        // headerLayout exists only after createHeaderLoadingLayout has run.
        headerLayout.setHintText(text);
    }

    public void setPullRefreshNoNetWork(String noNetWorkStr) {
        // Does nothing before the header has been created.
        if (headerLayout != null) {
            headerLayout.setNoNetworkSurface(noNetWorkStr);
            completePullRefresh();
        }
    }

    private void completePullRefresh() {
        // Posted to the main handler so completion runs on the UI thread after the current work
        // finishes.
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onPullDownRefreshComplete();
                if (isPullRefreshEnabled()) {
                    setPullRefreshEnabled(true);
                }
            }
        });
    }

}
