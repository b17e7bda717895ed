package com.bravadex.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 系统剪贴板的读写。
 */
public class ClipboardHelper {

    public interface ContentCallback {
        void onReceivedContent(CharSequence text);
    }

    private final ClipboardManager mClipboardManager;

    private ClipboardHelper(Context context) {
        mClipboardManager = (ClipboardManager) context.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardHelper create(Context context) {
        return new ClipboardHelper(context);
    }

    public void setText(CharSequence text) {
        if (mClipboardManager != null) {
            mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public CharSequence getText() {
        if (mClipboardManager == null || !mClipboardManager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = mClipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).getText();
    }
}
