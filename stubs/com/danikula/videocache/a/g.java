// Stand-in for the video-cache library's count-limited LRU disk usage: touches the used file and
// deletes the least recently used complete files that b() no longer accepts.
package com.danikula.videocache.a;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class g implements a_2 {

    private final int maxCount;

    public g(int maxCount) {
        this.maxCount = maxCount;
    }

    /** Whether a file may stay, given the size and count of the newer files kept with it. */
    protected boolean b(File cacheFile, long totalSize, int totalCount) {
        return totalCount <= maxCount;
    }

    @Override
    public void a(File file) {
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile().listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        long size = 0;
        int count = 0;
        for (File each : files) {
            size += each.length();
            count++;
            if (!each.equals(file) && !b(each, size, count)) {
                each.delete();
            }
        }
    }
}
