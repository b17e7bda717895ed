package com.uc.browser.download.downloader.impl.segment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 读取 SegmentRecordFile.writeTo 写下的记录
 */
public class DefaultSegmentRecordFileReader implements SegmentRecordFile.ISegmentRecordFileReader {
    private final String mPath;

    public DefaultSegmentRecordFileReader(String path) {
        mPath = path;
    }

    @Override
    public String getRecordFilePath() {
        return mPath;
    }

    @Override
    public SegmentRecordFile read() {
        File file = new File(mPath);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readInt() != SegmentRecordFile.VERSION) {
                return null;
            }
            SegmentRecordFile record = new SegmentRecordFile();
            record.contentLength = in.readLong();
            record.segmentType = in.readInt();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                record.segments.add(new long[]{in.readLong(), in.readLong(), in.readLong()});
            }
            return record;
        } catch (IOException e) {
            return null;
        }
    }
}
