package com.bravadex.android.utils;

import android.app.Activity;
import android.view.View;

/**
 * 缓存剪贴板内容：读取在窗口取得焦点后进行（Android 10 起后台不能读剪贴板），
 * 同一内容只交给调用方一次，resetClipboard 清空系统剪贴板。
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
                if (text != null && sCachedText != null && text.toString().equals(sCachedText.toString())) {
                    text = null;
                } else if (text != null) {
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
