package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;

import java.io.File;

/**
 * Stand-in for Tinker's application helper: cleanPatch removes every installed patch.
 */
public class TinkerApplicationHelper {

    public static void cleanPatch(ApplicationLike applicationLike) {
        delete(Tinker.with(applicationLike.getApplication()).getPatchDirectory());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
