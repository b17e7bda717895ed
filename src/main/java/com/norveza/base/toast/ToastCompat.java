package com.norveza.base.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 创建 ToastHelper 共用的 Toast
 */
final class ToastCompat {

    private ToastCompat() {
    }

    static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
