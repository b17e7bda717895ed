package com.bravadex.android.share.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravadex.android.share.ShareContext;
import com.bravadex.android.share.a.UrlCallback;

/**
 * 分享界面的主线程调度与提示。
 */
public class ShareUiUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 在主线程以 Toast 显示提示。
     *
     * @param host 发起分享的业务，提示由分享库统一显示
     */
    public static void showMessage(UrlCallback host, final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ShareContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
