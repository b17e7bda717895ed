package com.norveza.base.ui.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用内统一的Toast入口
 */
public class AppToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
