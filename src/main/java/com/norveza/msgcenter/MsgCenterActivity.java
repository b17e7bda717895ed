/*
 * Hosts the message center as a two-tab pager, with a notice tab first and a comment tab second.
 * The tab that opens first depends on the unread notice count. The activity listens for
 * EventRefreshNew on the event bus, which CollectionUpdate posts among others. Each event makes it
 * reread the unread counts from MsgNumStore into both tabs and redraw the tab bar, so badge
 * numbers follow changes made while it is open. It registers on the bus in onCreate and
 * unregisters in onDestroy.
 */
package com.norveza.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.controller.main.R;
import com.norveza.event.EventRefreshNew;
import com.norveza.msgcenter.badge.MsgNumStore;
import com.norveza.msgcenter.msgnotice.NoticeFragment;
import com.norveza.msgcenter.msgreply.MsgReplyState;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息，包括通知和评论
 */
public class MsgCenterActivity extends ViewPagerBaseActivity {

    private ViewPagerBaseState.ViewPagerInfo noticeTab;
    private ViewPagerBaseState.ViewPagerInfo commentTab;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MsgCenterActivity.class);
        ActivityLauncher.startActivityFromContext(context, intent);
        ActivityLauncher.setPushRightTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Example: with 3 unread notices the pager opens on the notice tab at index 0. With 0
        // unread notices it opens on the comment tab at index 1.
        super.setInitSelectedPosition(MsgNumStore.getNoticeNum() > 0 ? 0 : 1);
        super.setTitle(getString(R.string.msg_center_label));
        super.onCreate(savedInstanceState);

        // Paints the whole window background with the skin color c6.
        DynamicAttrs.setBackgroundSingleColor(this, getWindow().getDecorView(), R.color.c6);

        // Paired with the unregister in onDestroy.
        EventBus.register(this);
        setWatchKeyboardStatusFlag(true);
        setPageTabLocationVisible(false);
    }

    @Override
    public List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos() {
        List<ViewPagerBaseState.ViewPagerInfo> infos = new ArrayList<>();
        // Each tab gets a new fragment every time this runs. The keys "state_notice" and
        // "state_comment" identify the two tabs.
        noticeTab = new ViewPagerBaseState.ViewPagerInfo("state_notice", getResources().getString(R.string.msg_notice), new NoticeFragment());
        commentTab = new ViewPagerBaseState.ViewPagerInfo("state_comment", getResources().getString(R.string.msg_comment), new MsgReplyState());
        infos.add(noticeTab);
        infos.add(commentTab);
        // Counts are set here, after both tabs exist, because updateTabNumbers does nothing while
        // either tab is null.
        updateTabNumbers();
        return infos;
    }

    private void updateTabNumbers() {
        // An event that arrives before getViewPagerInfos has built the tabs is ignored. The counts
        // are filled in once the tabs are created.
        if (noticeTab != null && commentTab != null) {
            noticeTab.setNumber(MsgNumStore.getNoticeNum());
            commentTab.setNumber(MsgNumStore.getCommentNum());
        }
    }

    @Subscribe
    public void onEventMainThread(EventRefreshNew event) {
        updateTabNumbers();
        // The numbers on the tab objects change first, then refreshTabBar redraws them.
        refreshTabBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }
}
