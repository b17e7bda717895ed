package com.uc.browser.download.downloader.impl.segment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 断点记录：文件长度、分片类型和每个分片已写入的长度
 */
public class SegmentRecordFile {
    static final int VERSION = 1;

    public long contentLength = -1;
    public int segmentType;
    public final List<long[]> segments = new ArrayList<>();

    /**
     * 先写临时文件再改名，写到一半时不会留下坏记录
     */
    public void writeTo(String path) throws IOException {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
        try {
            out.writeInt(VERSION);
            out.writeLong(contentLength);
            out.writeInt(segmentType);
            out.writeInt(segments.size());
            for (long[] segment : segments) {
                out.writeLong(segment[0]);
                out.writeLong(segment[1]);
                out.writeLong(segment[2]);
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("rename " + tmp + " failed");
        }
    }

    public interface ISegmentRecordFileReader {
        String getRecordFilePath();

        /**
         * @return 没有记录或记录损坏时为 null
         */
        SegmentRecordFile read();
    }
}
