/*
 * Shows skinned toasts through one shared Toast object that is created lazily and reused for every
 * message. Each public method drops null or empty text, then posts to the main-thread handler,
 * where showToast inflates a fresh view, colours it for night or day mode, and sets the duration
 * and position. The position is either centred or the toast's original position, which initToast
 * records once when it first creates the toast. The unless-shown variant skips a message while the
 * current toast view is still on screen.
 */
package com.norveza.base.toast;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.norveza.base.common.toast.NorvezaToast;
import com.norveza.controller.ui.R;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

public final class ToastHelper {

    private static Toast toast = null;

    private static int defaultGravity;
    private static int defaultYOffset;
    private static int defaultXOffset;

    /**
     * synchronized guards the lazy creation of the shared toast.
     */
    private static synchronized void initToast() {
        if (toast == null) {
            toast = NorvezaToast.makeText(AppContextHolder.getApplication(), "", Toast.LENGTH_SHORT);
            // The defaults are read before the gravity below is changed, so they hold the toast's
            // own initial position, and later calls never overwrite them.
            defaultGravity = toast.getGravity();
            defaultYOffset = toast.getYOffset();
            defaultXOffset = toast.getXOffset();
        }
        // This runs on every call, so the shared toast is centred each time it is touched,
        // including from isToastShowing; showToast sets the final position afterwards.
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    private static void showToast(final String text, final int duration, final boolean unlessShown,
                                  final boolean centered) {
        initToast();
        // This is checked before a new view is attached, so it looks at the view of the toast
        // shown last.
        if (unlessShown && isToastShowing()) {
            return;
        }
        // A new view is inflated for each message, and the text colour and background are read at
        // that moment, so a skin or night-mode change applies to the next toast.
        View view = LayoutInflater.from(AppContextHolder.getApplication()).inflate(
                R.layout.toast_layout, null);
        TextView textView = (TextView) (view.findViewById(R.id.tvTextToast));
        textView.setText(text);
        textView.setTextColor(getTextColor());
        textView.setBackgroundDrawable(SkinResourceUtils.getDrawable(R.drawable.toast_bg));
        toast.setView(view);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(defaultGravity, defaultXOffset, defaultYOffset);
        }
        toast.setDuration(duration);
        toast.show();
    }

    // 显示短时间的Toast
    public static void showShortToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Posting to the main handler lets callers on any thread use these methods; the shared
        // toast is only touched inside the posted runnable.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(text, Toast.LENGTH_SHORT, false, true);
            }
        });
    }

    // 显示长时间的Toast
    public static void showLongToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(text, Toast.LENGTH_LONG, false, true);
            }
        });
    }

    public static void showShortToastUnlessShown(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(text, Toast.LENGTH_SHORT, true, true);
            }
        });
    }

    public static void showShortToastAtOffset(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(text, Toast.LENGTH_SHORT, false, false);
            }
        });
    }

    // 显示长时间的Toast
    public static void showLongToastCentered(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(text, Toast.LENGTH_LONG, false, true);
            }
        });
    }

    public static void showNetError() {
        Context app = AppContextHolder.getApplication();
        // This goes through showShortToast, so the message is short and centred.
        showShortToast(app.getString(R.string.net_error_text));
    }

    private static int getTextColor() {
        // Night mode picks the first colour constant, and any other mode picks the second.
        if (SkinSettingManager.getInstance().isNightMode()) {
            // 夜间模式
            return 0xff808080;
        }
        // 非夜间模式
        return 0xffffffff;
    }

    private static Handler getHandler() {
        return TaskScheduler.getInstance().getMainHandler();
    }

    private static boolean isToastShowing() {
        initToast();
        // True only while a view has been set on the shared toast and that view is currently
        // shown.
        return toast != null && toast.getView() != null && toast.getView().isShown();
    }

}
