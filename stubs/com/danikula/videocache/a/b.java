// Stand-in for the video-cache library's file cache: a file is "name.download" until it is complete.
package com.danikula.videocache.a;

import java.io.File;

public class b {

    private final File completeFile;
    private File file;

    public b(File completeFile) {
        this.completeFile = completeFile;
        completeFile.getParentFile().mkdirs();
        file = completeFile.exists() ? completeFile : new File(completeFile.getPath() + ".download");
    }

    public long available() {
        return file.length();
    }

    public boolean isCompleted() {
        return file.equals(completeFile);
    }

    /** Marks the download complete: it takes the final name. */
    public void complete() {
        if (!isCompleted() && file.renameTo(completeFile)) {
            file = completeFile;
        }
    }

    public File getFile() {
        return file;
    }

    public void close() {
    }
}
