/*
 * Holds an optional static hook; when it is set, LibraryLoader calls it instead of
 * System.loadLibrary.
 */
package com.bravadex.android.gif;

public class LibraryLoaderConfig {
    static LibraryLoaderHook loader;

    public static void setLoader(LibraryLoaderHook loader) {
        LibraryLoaderConfig.loader = loader;
    }

    public interface LibraryLoaderHook {
        void loadLibrary(String libraryName);
    }
}
