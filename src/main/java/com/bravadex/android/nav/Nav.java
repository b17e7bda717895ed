package com.bravadex.android.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * 页面跳转：把一个页面地址交给本应用里声明了该地址的 Activity 打开，附带的参数作为 Intent extras 传入。
 */
public class Nav {

    private static final String TAG = "Nav";

    /**
     * 跳转时的转场样式，交给 {@link NavConfig#setTransitionHandler} 设置的处理器。
     */
    public enum TransitionStyle {
        TOP_BOTTOM,
        NONE
    }

    private final Context mContext;
    private final Bundle mExtras = new Bundle();
    private TransitionStyle mTransitionStyle;

    private Nav(Context context) {
        mContext = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public Nav putExtra(String key, String value) {
        mExtras.putString(key, value);
        return this;
    }

    /**
     * Opens the page that the address names, only among this app's own activities. Returns false
     * when none declares it.
     */
    public boolean toUri(String url) {
        if (mContext == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(mContext.getPackageName());
        intent.putExtras(mExtras);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                throw new ActivityNotFoundException(url);
            }
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (NavConfig.isDebug()) {
                Log.e(TAG, "no page for " + url);
            }
            return false;
        }
        TransitionHandler handler = NavConfig.getTransitionHandler();
        if (handler != null) {
            handler.onTransition(mContext, mTransitionStyle);
        }
        return true;
    }
}
