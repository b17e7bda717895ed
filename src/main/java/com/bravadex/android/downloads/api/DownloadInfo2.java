/*
 * Mutable snapshot of one download's status, ids, path and byte counts that
 * DownloadManager2.dispatchDownload hands to each DownloadListener2. update overwrites every field
 * at once and derives the content uri and the progress fraction from the id and byte counts.
 */
package com.bravadex.android.downloads.api;

import android.content.ContentUris;
import android.net.Uri;

import com.bravadex.android.downloads.Downloads;

public class DownloadInfo2 {
	private int status;
	private long mId;
	private Uri uri;
	private String mUrl;
	private String mPath;
	private float mPercent;
	private long currentBytes;
	private long totalBytes;
	private String businessType;
	private String businessId;

	public void update(int status, long id, String url, String path, long current, long total, String type, String businessId) {
		this.status = status;
		mId = id;
		uri = ContentUris.withAppendedId(Downloads.Table.CONTENT_URI, id);
		mUrl = url;
		mPath = path;
		currentBytes = current;
		totalBytes = total;
		// A fraction, not a percent: 50 of 200 bytes gives 0.25, and an unknown total of 0 gives 0
		// instead of dividing by zero.
		mPercent = total == 0 ? 0 : (float) current / total;
		businessType = type;
		this.businessId = businessId;
	}

	public int getStatus() {
		return status;
	}

	public long getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}

	public float getPercent() {
		return mPercent;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getPath() {
		return mPath;
	}

	public String getBusinessType() {
		return businessType;
	}

	public String getBusinessId() {
		return businessId;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	/**
	 * 判断是否已被取消，取消状态的status为490
	 * 
	 * @return
	 */
	public boolean isCancelled() {
		if (490 == status) {
			return true;
		}
		return false;
	}
}
