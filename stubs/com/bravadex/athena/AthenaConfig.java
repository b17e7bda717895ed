/*
 * Stand-in for the native Athena typesetting engine's library loading hook (com.bravadex.athena).
 * The stand-in engine is plain Java and loads no native library; the hook is kept for its caller.
 */
package com.bravadex.athena;

public class AthenaConfig {
    private static LibraryLoader libraryLoader;

    public interface LibraryLoader {
        boolean tryLoadLibrary(String libName);
    }

    public static void setLibraryLoader(LibraryLoader loader) {
        libraryLoader = loader;
    }
}
