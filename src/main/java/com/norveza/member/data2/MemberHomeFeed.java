/*
 * Feeds the member home screen. On refresh it runs HomeInfoRequest for its page, reads a
 * MemberHomeInfo back and turns it into feed modules with MemberHomeItems.buildItems.
 */
package com.norveza.member.data2;

import com.norveza.controller.network.data.HttpResult;
import com.norveza.feed.container.source.DefaultFeedSource;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.member.bean.MemberHomeInfo;
import com.norveza.member.home.MemberHomeItems;

import java.util.List;

public class MemberHomeFeed extends DefaultFeedSource {

    private HomeInfoRequest request;

    private String page;

    public MemberHomeFeed(String sourceID, String page) {
        super(sourceID);
        this.page = page;
        request = new HomeInfoRequest();
    }

    @Override
    public List<FeedModule<?>> getInitialItems() {
        // Supplies no initial items, so content appears only after a refresh.
        return null;
    }

    @Override
    public List<FeedModule<?>> getRefreshItems() {
        List<FeedModule<?>> modules = null;
        HttpResult result = request.requestPage(page).executeSync(MemberHomeInfo.class);
        // A failed status or missing data leaves modules null, so the caller receives null rather
        // than an empty list.
        if (result.isSuccessStatus()) {
            MemberHomeInfo info = (MemberHomeInfo) result.getData();
            if (info != null) {
                modules = MemberHomeItems.buildItems(info);
            }
        }

        return modules;
    }
}
