package com.bravadex.android.utils;

import android.content.Context;

public final class FileUtils3 {

    public static String getFilesDirPath(Context context) {
        // A null context throws NullPointerException.
        return context.getFilesDir().getAbsolutePath();
    }

}
