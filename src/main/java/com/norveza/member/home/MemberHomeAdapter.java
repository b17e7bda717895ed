/*
 * Feed adapter for the member home page. It is built with the four row binders from
 * MemberHomeItems and has auto refresh turned off.
 */
package com.norveza.member.home;

import android.content.Context;

import com.norveza.feed.container.FeedListAdapter;

public class MemberHomeAdapter extends FeedListAdapter {

    public MemberHomeAdapter(Context context) {
        super(context, MemberHomeItems.createItemTypes());
        setAutoRefresh(false);
    }
}
