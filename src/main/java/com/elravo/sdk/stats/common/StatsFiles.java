package com.elravo.sdk.stats.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A channel's stats files under the app's files dir: one file per save, oldest first; files
 * older than the kept days or beyond the file count are dropped.
 */
final class StatsFiles {

    private StatsFiles() {
    }

    static File dir(Context context, StatsConfig config) {
        return new File(context.getFilesDir(), config.getDataDir());
    }

    static boolean write(Context context, StatsConfig config, String data) {
        File dir = dir(context, config);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
        trim(context, config);
        return true;
    }

    static List<File> list(Context context, StatsConfig config) {
        File[] files = dir(context, config).listFiles();
        List<File> result = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            result.addAll(Arrays.asList(files));
        }
        return result;
    }

    private static void trim(Context context, StatsConfig config) {
        long oldest = System.currentTimeMillis() - config.getDays() * 24L * 60 * 60 * 1000;
        List<File> files = list(context, config);
        int excess = files.size() - config.getFileCount();
        int toDelete = excess > 0 ? Math.max(excess, config.getDeleteFileCount()) : 0;
        for (File file : files) {
            if (toDelete > 0) {
                toDelete--;
                file.delete();
            } else if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
