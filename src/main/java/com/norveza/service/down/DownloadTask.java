/*
 * Downloads one file over HTTP into a temporary file beside its target, reporting through a shared
 * DownloadFileState and a single listener. The manager sets the listener before submitting, which
 * marks the state as waiting (0). call() then connects with retry, checks the size and free space,
 * and streams 4 KB chunks to the temp file while updating progress. It renames the temp file onto
 * the target only when its length equals the reported content length. Each attempted download ends
 * in state 5 (success) or 2 (stopped), posted through notifyListener, and cancel() is checked
 * before starting and between chunks.
 */
package com.norveza.service.down;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.controller.main.R;
import com.norveza.download.util.DownloadUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.Callable;

/**
 *        下载某个文件的任务类
 *
 */

public class DownloadTask implements Callable<Boolean> {

	private boolean cancelled = false;
	private DownloadListener2 listener;
	private DownloadFileState downloadState;
	private final int priority = 1; // 优先级
	private String mUniqueKey; // 下载文件对应的唯一码
	private String mUrl; // 下载文件的完整地址
	private String mFileName; // 文件名加后缀名
	private String saveDir;

	public DownloadTask(String uniqueKey, String url, String saveDir, String fileName) {
		mUrl = url;
		mFileName = fileName;
		mUniqueKey = uniqueKey;
		this.saveDir = saveDir;

		downloadState = new DownloadFileState(uniqueKey, url);
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (listener != null) {
				listener.onStateChanged(mUniqueKey, downloadState);
			}
		}
	};

	/**
	 * Posts a runnable that fires only if the state is unchanged when it runs; e.g. a progress
	 * post captured at state 1 is dropped if the download has meanwhile reached 5, so no stale
	 * state follows the final one.
	 */
	private void notifyListener() {
		final long postedState = downloadState.state;
		CommonUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (postedState == downloadState.state) {
					mRunnable.run();
				}
			}
		});
	}

	public void setListener(DownloadListener2 listener) {
		this.listener = listener;
		this.downloadState.state = 0; // 下载等待
		notifyListener();
	}

	public DownloadFileState getDownloadState() {
		return downloadState;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public Boolean call() {
		// A task cancelled while still queued ends here without touching the network, the file or
		// the state, so listeners hear nothing further.
		if (cancelled) {
			return false;
		}

		long startTime = System.currentTimeMillis();

		logDebug("start url = "+ mUrl);
		HttpURLConnection connection = DownloadUtil.connectWithRetry(mUrl, null, 1, 2);
		RandomAccessFile tempFile = null;
		InputStream in = null;
		long total = 0;

		logDebug("getConnection Time = " + (System.currentTimeMillis() - startTime));

		File tempTargetFile = null;

		if (connection != null) {

			try {

				total = connection.getContentLength();

				// A missing or zero content length counts as failure, because the final length
				// check needs a known total; the message is stored on the state before the throw
				// so listeners can show it.
				if (total < 1) {
					String message = AppContextHolder.getApplication().getString(R.string.download_file_get_filesize_fail);
					downloadState.message = message;
					throw new Exception(message);
				} else if (!DownloadUtil
						.hasEnoughSpace(total)) {
					String message = AppContextHolder.getApplication().getString(R.string.sdcard_no_space);
					downloadState.message = message;
					throw new Exception(message);
				}

				downloadState.totalLength = total;
				downloadState.state = 1; // 下载中

				tempTargetFile = createTempFile(buildTempPath(saveDir, mFileName));

				// "rwd" mode writes file content synchronously on each write; seek(0) starts
				// writing at the beginning of the freshly created file.
				tempFile = new RandomAccessFile(tempTargetFile, "rwd");
				tempFile.seek(0);
				in = connection.getInputStream();
				byte[] buff = new byte[4096];
				long downloaded = 0; // 下载的进度
				int tempcurrent = -1;// 当次写入文件大小
				long lastNotifyTime = 0;
				float lastNotifyPercent = 0;
				while ((tempcurrent = in.read(buff, 0, 4096)) != -1) {
					// Checked after each read, so a cancellation takes effect within one chunk;
					// the chunk just read is discarded, and the short temp file is deleted in the
					// finally block.
					if (cancelled || Thread.currentThread().isInterrupted()) {
						downloadState.state = 2;
						log("thread isInterrupted: download cancel");
						break;
					}

					tempFile.write(buff, 0, tempcurrent);
					downloaded += tempcurrent;

					downloadState.downloadLength = downloaded;
					downloadState.percent = downloaded / (float) total;

					long now = System.currentTimeMillis();
					// 控制通知的频率，每1s，进度增加1%通知一次
					if ((downloadState.percent - lastNotifyPercent) > 0.01f && (now - lastNotifyTime) > 1000) {
						lastNotifyTime = now;
						lastNotifyPercent = downloadState.percent;
						notifyListener();
					}
				}
			} catch (Exception e) {
				downloadState.state = 2;
				notifyListener();
				e.printStackTrace();
			} finally {
				connection.disconnect();

				try {
					if (tempFile != null) {
						tempFile.close();
					}

					if (in != null) {
						in.close();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				logDebug("download finish state=" + downloadState.state + ",length = " + total + ",file:"+(tempTargetFile==null?"null":tempTargetFile.length()));
				// Success requires a positive total and a temp file of exactly that length, so a
				// cancelled, truncated or failed download goes to the delete branch; a failed
				// rename also counts as stopped (2).
				if (total > 0 && tempTargetFile != null && tempTargetFile.exists() && tempTargetFile.length() == total) {
					boolean rename = tempTargetFile.renameTo(new File(saveDir, mFileName));
					logDebug("down success , rename file result = " + rename);
					if (rename) {
						downloadState.state = 5; // 下载成功
					} else {
						downloadState.state = 2;
					}
				} else {
					boolean deleteTemp = tempTargetFile != null && tempTargetFile.exists() ? tempTargetFile.delete()
							: false;
					logDebug("delete error temp file result = " + deleteTemp);
					downloadState.state = 2;
				}
				// This post always follows the outcome, so listeners receive 5 or 2 once the file
				// is settled.
				notifyListener();
				logDebug("finish Time = "+(System.currentTimeMillis() - startTime));
			}
		} else {
			downloadState.state = 2;
			notifyListener();
			logDebug("下载文件网络连接获取失败（" + mUrl + "）");
		}

		// Returns true whenever a download was attempted, whatever its outcome; the state, not
		// this value, tells success.
		return true;
	}

	private String buildTempPath(String dir, String name) {
		// Plain concatenation, so dir must end with a separator: dir "/a/" and name "f.ttf" give
		// "/a/f.ttf.temp", while the final rename uses new File(saveDir, name) and accepts either
		// form.
		return dir + name + ".temp";
	}

	private File createTempFile(String path) throws IOException {
		File target = new File(path);
		// Creates missing parent directories, or removes a leftover temp file so writing starts
		// from empty; failures here are only logged.
		if (!target.getParentFile().exists()) {
			if (!target.getParentFile().mkdirs()) {
				AppLog.d(CommonUtils.addSqPrefix(getClass().getSimpleName()),
					      "创建目录失败");
			}
		} else if (target.exists()) {
			FileUtils2.deleteFile(target);
		}
		if (!target.createNewFile()) {
			AppLog.d(CommonUtils.addSqPrefix(getClass().getSimpleName()),
				      "创建文件失败");
		}

		return target;
	}

	private void logDebug(String msg){
		AppLog.e("DownloadTask",msg);
	}
	private void log(String msg){
		AppLog.i("DownloadTask",msg);
	}

}
