package com.bravadex.android.gif;

class LibraryLoader {
    static void loadLibrary(String libraryName) {
        if (LibraryLoaderConfig.loader != null) {
            LibraryLoaderConfig.loader.loadLibrary(libraryName);
        } else {
            // A missing library is only printed, so loading continues. Later native calls will
            // then fail instead.
            try {
                System.loadLibrary(libraryName);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }
}
