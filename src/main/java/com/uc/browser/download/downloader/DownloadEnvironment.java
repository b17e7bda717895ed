/*
 * Supplies the downloader with three pluggable factories: one for network connections, one for
 * file writers and one for segment strategies. Each getter creates a default on first use if
 * nothing was set: a UrlConnection per connection, an AsyncFileWriter per writer, and
 * DefaultSegmentStrategyFactory. A setter replaces the stored factory, so a call made after a
 * getter affects only later getter calls. The environment also keeps a proxy string.
 */
package com.uc.browser.download.downloader;

import com.uc.browser.download.downloader.impl.connection.IConnection;
import com.uc.browser.download.downloader.impl.connection.UrlConnection;
import com.uc.browser.download.downloader.impl.segment.DefaultSegmentStrategyFactory;
import com.uc.browser.download.downloader.impl.segment.ISegmentStrategy;
import com.uc.browser.download.downloader.impl.writer.AsyncFileWriter;
import com.uc.browser.download.downloader.impl.writer.IFileWriter;

/**
 * 下载环境
 */
public class DownloadEnvironment {
    private ConnectionFactory mConnectionFactory;
    private FileWriterFactory mFileWriterFactory;
    private SegmentStrategyFactory mSegmentStrategyFactory;

    /**
     * Static, so one proxy value is shared by every DownloadEnvironment instance, even though it
     * is read and written through instance methods.
     */
    private static String mNativeProxy;

    public DownloadEnvironment() {

    }

    public void setConnectionFactory(ConnectionFactory mFactory) {
        mConnectionFactory = mFactory;
    }

    public void setFileWriterFactory(FileWriterFactory mFactory) {
        mFileWriterFactory = mFactory;
    }

    public void setSegmentStrategyFactory(SegmentStrategyFactory mFactory) {
        mSegmentStrategyFactory = mFactory;
    }

    public ConnectionFactory getConnectionFactory() {
        if (null == mConnectionFactory) {
            mConnectionFactory = new ConnectionFactory() {
                @Override
                public IConnection createNewConnection(IConnection.IConnectionCallback callback, CreateTaskInfo info) {
                    // The default ignores the CreateTaskInfo and passes only the callback to a new
                    // UrlConnection.
                    return new UrlConnection(callback);

                }
            };
        }
        return mConnectionFactory;
    }

    public FileWriterFactory getFileWriterFactory() {
        if (null == mFileWriterFactory) {
            mFileWriterFactory = new FileWriterFactory() {
                @Override
                public IFileWriter createNewFileWriter(CreateTaskInfo info) {
                    // A new AsyncFileWriter is made for every request; the task info is not
                    // consulted.
                    return new AsyncFileWriter();
                }
            };
        }
        return mFileWriterFactory;
    }

    public SegmentStrategyFactory getSegmentStrategyFactory() {
        if (null == mSegmentStrategyFactory) {
            mSegmentStrategyFactory = new DefaultSegmentStrategyFactory();
        }
        return mSegmentStrategyFactory;
    }

    public interface ConnectionFactory {
        IConnection createNewConnection(IConnection.IConnectionCallback callback, CreateTaskInfo info);
    }

    public interface FileWriterFactory {
        IFileWriter createNewFileWriter(CreateTaskInfo info);
    }

    /**
     * Besides type-based creation, implementations must also offer a strategy for when no specific
     * type is chosen.
     */
    public interface SegmentStrategyFactory {
        ISegmentStrategy createSegmentStrategy(int type);

        ISegmentStrategy defaultSegmentStrategy();
    }

    public String getNativeProxy() {
        return mNativeProxy;
    }

    public void setNativeProxy(String proxy) {
        mNativeProxy = proxy;
    }
}
