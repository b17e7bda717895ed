package com.uc.browser.download.downloader.impl.writer;

import com.uc.browser.download.downloader.impl.data.Buffer;
import com.uc.browser.download.downloader.impl.data.BufferPool;
import com.uc.browser.download.downloader.impl.util.DownloadThreadManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 在文件线程中按顺序写入的写入器
 */
public class AsyncFileWriter implements IFileWriter {
    private static final int ERROR_OPEN = 701;
    private static final int ERROR_WRITE = 702;

    private RandomAccessFile mFile;
    private IFileWriterCallback mCallback;
    private String mErrorMessage = "";
    private boolean mClosed;
    private boolean mFailed;

    @Override
    public int init(File file, long offset, IFileWriterCallback callback) {
        mCallback = callback;
        try {
            mFile = new RandomAccessFile(file, "rw");
            mFile.seek(offset);
            return 0;
        } catch (IOException e) {
            mErrorMessage = "open:" + file + " " + e.getMessage();
            return ERROR_OPEN;
        }
    }

    @Override
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public void write(final Buffer buffer) {
        DownloadThreadManager.getInstance().runInFileThread(new Runnable() {
            @Override
            public void run() {
                int len = buffer.length;
                if (mFailed || mFile == null) {
                    BufferPool.recycle(buffer);
                    return;
                }
                try {
                    mFile.write(buffer.data, 0, len);
                } catch (IOException e) {
                    mFailed = true;
                    mErrorMessage = "write:" + e.getMessage();
                    mCallback.onFileIoError(ERROR_WRITE, mErrorMessage);
                    return;
                } finally {
                    BufferPool.recycle(buffer);
                }
                mCallback.onBufferWrote(len);
            }
        });
    }

    @Override
    public synchronized void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        DownloadThreadManager.getInstance().runInFileThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mFile != null) {
                        mFile.close();
                    }
                } catch (IOException e) {
                    mErrorMessage = "close:" + e.getMessage();
                }
                mCallback.onFileIoComplete();
            }
        });
    }
}
