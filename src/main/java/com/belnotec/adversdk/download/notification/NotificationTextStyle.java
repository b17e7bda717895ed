/*
 * Finds the platform's notification text colors and title size. It builds a notification with
 * marker strings, inflates its default content view into a throwaway layout, and reads the
 * TextViews that hold those markers. The result is cached in one static instance, made on first
 * use with the first context given. When the lookup fails or finds nothing, the getters fall back
 * to black text and the 16 sp default title size.
 */
package com.belnotec.adversdk.download.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NotificationTextStyle {

    private final String TAG = "NotificationTextViewAttrs";

    private static NotificationTextStyle instance = null;
    private Context mContext;

    private ColorStateList textColor = null;
    private ColorStateList titleColor = null;
    private float textSize = 14f;
    private float titleTextSize = 16f;

    /**
     * Any failure, for example a notification without a contentView, lands in the catch and leaves
     * the defaults in place.
     */
    NotificationTextStyle(Context context) {
        mContext = context;

        try {
            loadStyles();
        } catch (Exception e) {

        }

    }

    public static NotificationTextStyle getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationTextStyle(context);
        }
        return instance;
    }

    public int getTextColor() {
        if (textColor != null)
            return textColor.getDefaultColor();
        else
            return Color.BLACK;
    }

    public int getTitleColor() {
        if (titleColor != null)
            return titleColor.getDefaultColor();
        else
            return Color.BLACK;
    }

    public float getTitleTextSize() {
        return titleTextSize;
    }

    /**
     * Searches depth-first: the TextView whose text equals SearchForText gives the body style, and
     * any other starting with SearchFor is taken as the title. The search stops once both colors
     * are found, and pixel sizes are divided by scaledDensity to get sp.
     */
    private boolean findStyleViews(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) root.getChildAt(i);
                String text = textView.getText().toString();
                if (text.startsWith("SearchFor")) {
                    if (TextUtils.equals("SearchForText", text)) {
                        textColor = textView.getTextColors();
                        textSize = textView.getTextSize() / mContext.getResources().getDisplayMetrics().scaledDensity;
                    } else {
                        titleColor = textView.getTextColors();
                        titleTextSize = textView.getTextSize() / mContext.getResources().getDisplayMetrics().scaledDensity;
                    }
                    if (titleColor != null && textColor != null)
                        return true;
                }
            } else if (root.getChildAt(i) instanceof ViewGroup) {
                if (findStyleViews((ViewGroup) root.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadStyles() {
        if (textColor != null)
            return;

        LinearLayout root = new LinearLayout(mContext);
        Notification notification = NotificationHelper.buildNotification(mContext, "SearchForTitle", "SearchForText");
        View view = notification.contentView.apply(mContext, root);
        findStyleViews((ViewGroup) view);
        root.removeAllViews();
    }
}
