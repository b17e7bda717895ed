package com.norveza.member.home;

import com.bravadex.android.utils.watcher.Watcher;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.bean.MemberInfo;

/**
 * Extends Watcher so the activity can register with WatcherRegistry.
 */
public interface MemberHomeView extends Watcher {
    void showMemberPrice(MemberInfo memberInfo, MemberHomeInfo.PayMode payMode);
}
