/*
 * Stand-in for the maker's REST report library's obfuscated facade com.alibaba.motu.tbrest.b_2:
 * keeps the app's identity for reports (no report server is here).
 */
package com.alibaba.motu.tbrest;

import android.content.Context;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private Context context;
    private String appKey;
    private String appVersion;
    private String channel;
    private String userNick;

    public static b_2 uE() {
        return INSTANCE;
    }

    public void b(Context context, String appId, String appKey, String appVersion, String channel, String userNick) {
        this.context = context;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.channel = channel;
        this.userNick = userNick;
    }

    public void b(Context context) {
        this.context = context;
    }

    /** the signed-in user that later reports carry */
    public void eo(String userNick) {
        this.userNick = userNick;
    }
}
