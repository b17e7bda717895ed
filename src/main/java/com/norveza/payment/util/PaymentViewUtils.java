/*
 * Static display helpers: one colours every digit in a text, and two read the current display size
 * in pixels from the window manager. No state is kept apart from the compiled digit pattern.
 */
package com.norveza.payment.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bravadex.android.skin.core.SkinResourceUtils;
import com.norveza.payment.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentViewUtils {
    /**
     * Matches a single ASCII digit, so each digit gets its own span; "a12" yields two spans.
     */
    private static Pattern digitPattern = Pattern.compile("[0-9]");

    /**
     * 高亮显示数字内容
     */
    public static Spannable highlightDigits(CharSequence sourceText) {
        SpannableStringBuilder builder = new SpannableStringBuilder(sourceText);
        Matcher matcher = digitPattern.matcher(builder);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            builder.setSpan(new ForegroundColorSpan(SkinResourceUtils.getColor(R.color.c9_1)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Reads the metrics of the default display. heightPixels is in raw pixels, and BatchItemsView
     * compares it against 480 to choose the column count.
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

}
