package com.bravadex.android.utils.so;

/**
 * 加载应用自带的 so 库，找不到时抛出 UnsatisfiedLinkError。
 */
public class SoLibraryLoader {

    public static void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }
}
