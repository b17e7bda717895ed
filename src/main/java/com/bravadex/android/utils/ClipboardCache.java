package com.bravadex.android.utils;

import android.app.Activity;
import android.view.View;

/**
 * 缓存剪贴板内容：读取在窗口取得焦点后进行（Android 10 起后台不能读剪贴板），
 * 每个调用方都拿到当前内容（首页的扫码口令和弹窗口令各读一次），处理了口令的一方用
 * resetClipboard 清空系统剪贴板。
 */
public class ClipboardCache {

    private static CharSequence sCachedText;

    public static void fetchClipboardText(final Activity activity, final ClipboardHelper.ContentCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                CharSequence text = ClipboardHelper.create(activity).getText();
                if (text != null) {
                    sCachedText = text;
                }
                callback.onReceivedContent(text);
            }
        });
    }

    public static void resetClipboard() {
        ClipboardHelper.create(AppContextHolder.getAppContext()).setText("");
        sCachedText = null;
    }

    public static void clearCache() {
        sCachedText = null;
    }
}
