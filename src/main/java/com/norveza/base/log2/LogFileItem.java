/*
 * Wraps one log file, with a numeric type that defaults to 0, so that lists of log files can be
 * sorted and their sizes summed. Ordering follows File.compareTo, which compares abstract path
 * names.
 */
package com.norveza.base.log2;

import java.io.File;

/**
 * 日志文件项。
 */
public class LogFileItem implements Comparable {
    private File mFile;
    private int mType = 0;

    @Override
    public int compareTo(Object another) {
        // The cast is unchecked, so comparing with anything that is not a LogFileItem throws
        // ClassCastException.
        final LogFileItem item = (LogFileItem)another;
        return compareFile(item);
    }

    public LogFileItem(File file){
        mFile = file;
    }

    public LogFileItem(File file, int type) {
        mFile = file;
        mType = type;
    }

    public File getFile(){
        return mFile;
    }

    public long getLength(){
        return mFile.length();
    }

    public int compareFile(LogFileItem another){
        return mFile.compareTo(another.mFile);
    }

    @Override
    public String toString() {
        return "{ len: " + getLength() + " path: " + mFile.getAbsolutePath() + " ref: " + super.toString() + "}";
    }
    
}
