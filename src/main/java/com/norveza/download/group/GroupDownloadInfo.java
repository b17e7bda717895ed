/*
 * Mutable aggregate for one download group. It holds the group's id and business type, expected
 * total bytes, bytes downloaded so far, the derived state and percent, the most recent item
 * update, and a map of each item's DownloadInfo2 by download id. GroupDownloadManager fills the
 * map and recomputes the size, percent and state from it after each item update.
 */
package com.norveza.download.group;

import com.bravadex.android.downloads.api.DownloadInfo2;
import com.bravadex.android.downloads.api.DownloadState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupDownloadInfo {

    private String groupId;
    private String businessType;
    private String downloadId;
    /**
     * Expected bytes for the whole group and the denominator of percent; GroupDownloadManager
     * grows it through addTotalSize and shrinks it when items are removed.
     */
    private long totalSize;
    private long downloadSize;
    private DownloadState.State state;
    private DownloadInfo2 latestDownload;
    /**
     * Kept within 0 to 100 by GroupDownloadManager.updateGroupState.
     */
    private float percent;
    /**
     * Returned directly by the getter, so callers add and remove entries on this live concurrent
     * map.
     */
    private final Map<Long, DownloadInfo2> downloadDetails = new ConcurrentHashMap<>();

    public Map<Long, DownloadInfo2> getDownloadDetails() {
        return downloadDetails;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public DownloadInfo2 getLatestDownload() {
        return latestDownload;
    }

    public void setLatestDownload(DownloadInfo2 latestDownload) {
        this.latestDownload = latestDownload;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public DownloadState.State getState() {
        return state;
    }

    public void setState(DownloadState.State state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "GroupDownloadInfo{" + "groupId='" + groupId + '\'' + ", downloadId='" + downloadId + '\'' +
                ", groupTotalSize=" + totalSize + ", groupDownloadSize=" + downloadSize + ", groupState='" +
                state + '\'' + '}';
    }
}
