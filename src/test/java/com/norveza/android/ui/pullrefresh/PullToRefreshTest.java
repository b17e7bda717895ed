package com.norveza.android.ui.pullrefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import android.widget.TextView;

import com.norveza.controller.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Test
    public void refreshCallsTheListenerShowsLoadingAndCompletesBackToNormal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshScrollView view = new PullToRefreshScrollView(activity, null);
        activity.setContentView(view);
        final int[] refreshes = new int[1];
        view.setOnRefreshListener(new PullToRefreshBase.RefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshes[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        LoadingLayout header = view.getHeaderLoadingLayout();
        TextView hint = header.findViewById(R.id.pull_to_refresh_header_hint_textview);

        view.startRefreshing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, refreshes[0]);
        assertEquals(4, header.getState());
        assertEquals("正在加载…", hint.getText().toString());

        view.onPullDownRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, header.getState());
        assertEquals("下拉刷新", hint.getText().toString());
    }
}
