package com.tencent.tinker.lib.library;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;

/**
 * Stand-in for Tinker's native-library loader. Libraries come only from a loaded patch, and this
 * host loads none, so nothing is installed.
 */
public class TinkerLoadLibrary {

    public static boolean installNativeLibraryABIWithoutTinkerInstalled(ApplicationLike applicationLike, String abi) {
        return Tinker.with(applicationLike.getApplication()).isTinkerLoaded();
    }

    public static boolean loadLibraryFromTinker(Context context, String relativePath, String libName) {
        return Tinker.with(context).isTinkerLoaded();
    }
}
