/*
 * Builds the POST request that fetches the member home page data for one page value.
 */
package com.norveza.member.data2;

import android.text.TextUtils;

import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.builder.PostRequest;
import com.norveza.support.appconfig.AppConfigManager;

public class HomeInfoRequest {

    public PostRequest requestPage(String page) {

        if (TextUtils.isEmpty(page)) {
            throw new IllegalArgumentException("page == null");
        }

        // Returns the request without running it, with page sent as a header and a retry count of
        // 1; MemberHomeFeed executes it.
        return NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate", "/jsan/sqliteapi/mix/cashier/info"))
                .addHeaderLegacy("page", page)
                .setRetryCount(1);
    }
}
