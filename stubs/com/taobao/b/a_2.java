package com.taobao.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device token (UMID) client of SecurityGuard, obfuscated name kept. Plain: after
 * a(appKey, env, listener) the token is a random id made once per app key and kept in the app's
 * preferences, so it stays the same across restarts.
 */
public class a_2 {

    private static a_2 sInstance;

    private final Context mContext;

    private String mToken = "";

    private a_2(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized a_2 gU(Context context) {
        if (sInstance == null) {
            sInstance = new a_2(context);
        }
        return sInstance;
    }

    /** initialises the client for an app key and environment; the listener may be null */
    public synchronized void a(String appKey, int env, Object listener) {
        SharedPreferences sp = mContext.getSharedPreferences("umid_stub", Context.MODE_PRIVATE);
        String key = appKey + "_" + env;
        String token = sp.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, token).apply();
        }
        mToken = token;
    }

    public synchronized String getSecurityToken() {
        return mToken;
    }
}
