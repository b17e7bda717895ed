/*
 * Downloads one byte range of a file over HTTP into its place in a local file, resuming from the
 * length already recorded in its DownloadInfo, and saves progress to the database. run calls start
 * once, then retries up to twice while the block is not marked complete. cancel sets two flags, so
 * the current read loop stops and no retry follows. Only mode 0 opens a connection; with any other
 * mode start does nothing.
 */
package com.norveza.download.file;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.common.CommonConstants;
import com.norveza.download.database.DownloadInfo;
import com.norveza.download.database.DownloadInfoDao;
import com.norveza.download.util.DownloadUtil;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 数据块下载&书籍下载
 */
public class BlockDownloader implements DownloadJob, Runnable {


    /**
     * Checked after each read; it is reset once it has stopped a pass, so the retry loop relies on
     * cancelRequested to stop further passes.
     */
    private volatile boolean interrupted = false;

    private ProgressListener listener;

    private DownloadInfo downloadInfo;

    /**
     * Checked by run between retries and cleared once it has ended them.
     */
    private volatile boolean cancelRequested;

    private byte mode;

    BlockDownloader(ProgressListener listener, DownloadInfo downloadInfo, byte mode) {
        this.listener = listener;
        this.mode = mode;
        this.downloadInfo = downloadInfo;
        this.cancelRequested = false;

    }

    public void start() {
        RandomAccessFile output = null;
        HttpURLConnection conn = null;
        InputStream input = null;
        if (mode == 0) {
            // Requests from the first missing byte to the block end; for example, posStart 0,
            // downLength 1000 and posEnd 4999 give "1000-4999".
            conn = DownloadUtil.connectWithRetry(downloadInfo.getFileUrl(), downloadInfo.getPosStart() + downloadInfo
                    .getDownLength() + "-" + downloadInfo.getPosEnd(), 1, 2);
        }

        if (conn != null) {
            try {
                DownloadUtil.log("接收数据块大小（" + conn.getHeaderField("Content-Length") + "）");
                DownloadUtil.log("接收Range（" + conn.getHeaderField("Content-Range") + "）");
                input = conn.getInputStream();
                byte[] buf = new byte[1024 * 8];
                int byteCount;
                if (mode == 0) {
                    String sdPath = downloadInfo.getDownloadFilePath();
                    if (TextUtils.isEmpty(sdPath)) {
                        // Without a stored path, the file name is built from user, book and
                        // download type under the chapter directory.
                        sdPath = CommonConstants.chapterDirAlias
                                + DownloadUtil.buildFileName(downloadInfo.getUserId(), downloadInfo.getBookId(), downloadInfo
                                .getDownloadType());
                    }

                    // Mode "rwd" writes each chunk's content to storage synchronously, and the
                    // seek puts writing at the block's resume offset.
                    output = new RandomAccessFile(sdPath, "rwd");
                    output.seek(downloadInfo.getPosStart() + downloadInfo.getDownLength());
                }
                while ((byteCount = input.read(buf, 0, buf.length)) != -1) {
                    if (!interrupted) {
                        output.write(buf, 0, byteCount);
                        if (mode == 0) {
                            // The in-memory length grows with each chunk, so the finally block and
                            // any retry resume from the right offset.
                            downloadInfo.setDownLength(downloadInfo.getDownLength() + byteCount);
                        }
                        listener.onProgress(byteCount, mode);
                    } else {
                        DownloadUtil.log("探测到干扰信号（退出）");
                        interrupted = false;
                        break;
                    }
                }
                if (output != null) {
                    output.close();
                }
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //把当前的线程下载的数据量写入数据文件
                if (mode == 0) {//只是数据块才去更新数据库
                    // Runs even after an exception. The range 0..4999 needs 5000 bytes, and status
                    // 1 marks the block complete once that many are written or the percent reaches
                    // 100.
                    int needDownLoadLength = downloadInfo.getPosEnd() - downloadInfo.getPosStart() + 1;
                    float downLoadPercent = DownloadUtil.getPercent(downloadInfo.getDownLength(), needDownLoadLength);//计算下载进度
                    downloadInfo.setDownloadPercent(downLoadPercent);
                    if (downloadInfo.getDownLength() >= needDownLoadLength || downLoadPercent == 100) {//已经下载完毕了
                        downloadInfo.setDownloadStatus(1);
                    }
                    DownloadInfoDao.getInstance().update(downloadInfo);
                    DownloadUtil.log("书旗书籍数据块下载完成（" + downloadInfo.getDownLength() + "）>>>");
                }
                CommonUtils.closeQuietly(output);
                CommonUtils.closeQuietly(input);
                conn.disconnect();
            }
        } else {
            if (mode == 0) {
                DownloadUtil.log("下载块网络连接获取失败（" + downloadInfo.getFileUrl() + "）");
            }
        }
    }


    @Override
    public void run() {
        this.start();
        if (mode == 0) {//数据块未下载完成时，最多重新尝试下载两次
            int reTryNum = 0;
            // Each retry resumes from the saved length; status 1 or two retries end the loop.
            while (downloadInfo.getDownloadStatus() != 1 && reTryNum < 2) {
                if (this.cancelRequested) {
                    DownloadUtil.log("探测到干扰信号（退出）");
                    this.cancelRequested = false;
                    break;
                }
                reTryNum++;
                DownloadUtil.log("第" + reTryNum + "次重新运行块下载线程（" + downloadInfo.getId() + "）");
                this.start();
            }
        }
    }

    @Override
    public void cancel() {
        this.cancelRequested = true;
        interrupted = true;
    }


    @Override
    public boolean matches(DownloadInfo downloadInfo) {
        // Matches on book, user and download type only, so every block of the same download
        // matches, whatever its range.
        return TextUtils.equals(downloadInfo.getBookId(), this.downloadInfo.getBookId()) && TextUtils.equals
                (downloadInfo.getUserId(), this.downloadInfo.getUserId())
                && downloadInfo.getDownloadType() == this.downloadInfo.getDownloadType();
    }
}
