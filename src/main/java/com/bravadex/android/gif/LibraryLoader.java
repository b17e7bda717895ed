package com.bravadex.android.gif;

class LibraryLoader {
    static void loadLibrary(String libraryName) {
        if (LibraryLoaderConfig.loader != null) {
            LibraryLoaderConfig.loader.loadLibrary(libraryName);
        } else {
            // A missing library is printed and the error is passed on to the caller, so loading
            // does not continue without it.
            try {
                System.loadLibrary(libraryName);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
