package com.elravo.sdk.util;

import android.content.Context;

/**
 * Looks up the app's resource ids by name.
 */
public class ResUtil {

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return id(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return id(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return id(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return id(context, name, "string");
    }

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }
}
