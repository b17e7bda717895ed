/*
 * Stand-in for the font filter of the native Athena typesetting engine (com.bravadex.athena): the
 * app hands in a checker, and the stand-in engine asks it before it takes a font file.
 */
package com.bravadex.athena;

public class FontFilter {
    private static Checker checker;

    public interface Checker {
        boolean isValidFont(String path);
    }

    public static synchronized void setChecker(Checker checker) {
        FontFilter.checker = checker;
    }

    static synchronized boolean accept(String path) {
        return checker == null || checker.isValidFont(path);
    }
}
