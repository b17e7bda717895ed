package com.norveza.member.home;

import com.bravadex.android.utils.watcher.Watchable;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.bean.MemberInfo;

/**
 * Extends Watchable so the activity can register with WatcherRegistry.
 */
public interface MemberHomeView extends Watchable {
    void showMemberPrice(MemberInfo memberInfo, MemberHomeInfo.PayMode payMode);
}
