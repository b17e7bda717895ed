package com.norveza.base.common.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 创建应用共用的 Toast（ToastHelper、FreeReadToast）
 */
public final class NorvezaToast {

    private NorvezaToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
