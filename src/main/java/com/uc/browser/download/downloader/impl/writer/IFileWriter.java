package com.uc.browser.download.downloader.impl.writer;

import com.uc.browser.download.downloader.impl.data.Buffer;

import java.io.File;

/**
 * 把一个分片收到的数据按顺序写入文件
 */
public interface IFileWriter {
    /**
     * @return 0 成功，否则为错误码，错误信息见 getErrorMessage()
     */
    int init(File file, long offset, IFileWriterCallback callback);

    String getErrorMessage();

    /**
     * 写完后 buffer 被回收
     */
    void write(Buffer buffer);

    /**
     * 已交给写入器的数据写完后关闭文件，然后回调 onFileIoComplete
     */
    void close();

    interface IFileWriterCallback {
        void onFileIoError(int error, String errorMessage);

        void onBufferWrote(int curWriteDataLen);

        void onFileIoComplete();
    }
}
