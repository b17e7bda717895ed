/*
 * Forwards each SDK tracking event to the UT analytics library's default tracker as one custom
 * hit, passing every argument through unchanged.
 */
package com.elravo.adn.alimama.sdk.impl;

import com.alimm.xadsdk.base.ut.IUserTracker;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

public class UserTrackerImpl implements IUserTracker{
    private static final String TAG = "UserTrackerImpl";

    public UserTrackerImpl() {
    }

    @Override
    public void track(String name, int customEvent, String page, String arg1, String arg2, Map<String, String> keyValues) {

        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(name, customEvent, page, arg1, arg2, keyValues);
        // A new hit is built and sent on every call; nothing is batched or filtered here.
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }
}
