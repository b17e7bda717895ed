/*
 * Tracks multi-file downloads as groups, keyed by business type and group id, on top of
 * DownloadManager2. The single instance registers itself as a DownloadListener2 when it is
 * created. startDownload enqueues one item and records it in its group. Each download callback
 * stores the item's latest snapshot, recomputes the group's size, percent and state, and passes
 * the group to every GroupChangeListener. groupMap is shared across threads and also backs the
 * size bookkeeping methods, which take keys built by buildKey.
 */
package com.norveza.download.group;

import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.downloads.api.DownloadInfo2;
import com.bravadex.android.downloads.api.DownloadListener2;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadRequest;
import com.bravadex.android.downloads.api.DownloadState;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;
import com.norveza.y4.d.download.ChapterTimestampCache;
import com.norveza.y4.d.download.DownloadUtils;
import com.norveza.y4.d.download.ReaderDownloadManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupDownloadManager implements DownloadListener2 {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile GroupDownloadManager instance;
    /**
     * Maps a "type_groupId" key to its group. A group leaves the map when it finishes with no
     * failures, when its last item is removed, or through removeGroups.
     */
    private final Map<String, GroupDownloadInfo> groupMap = new ConcurrentHashMap<>();
    /**
     * A CopyOnWriteArrayList lets notifyListeners iterate a snapshot while listeners are being
     * added.
     */
    private final List<GroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    private GroupDownloadManager() {
        init();
    }

    public static GroupDownloadManager getInstance() {
        if (null == instance) {
            synchronized (GroupDownloadManager.class) {
                if (null == instance) {
                    instance = new GroupDownloadManager();
                }
            }
        }

        return instance;
    }

    /**
     * Called only from the private constructor, so the registration happens once and download
     * callbacks reach this instance from then on.
     */
    private void init() {
        DownloadManager2.getInstance(AppContextHolder.getApplication()).addListener(this);
    }

    /**
     * Returns null without enqueueing when DownloadUtils.isValidGroup rejects the URL and item
     * size, or when the type or auxiliary id is empty. Returns null after enqueueing when no state
     * is found for the returned URI. isForce is passed to setNoIntegrity.
     */
    public DownloadState startDownload(String businessType, String auxiliaryId, long groupTotalSize,
                                       long itemTotalSize, String downloadUrl, boolean isForce) {
        if (!DownloadUtils.isValidGroup(downloadUrl, itemTotalSize)) {
            return null;
        }

        DownloadRequest.Builder builder = new DownloadRequest.Builder();
        builder.setDownloadUrl(downloadUrl);
        builder.setBusiness(businessType, auxiliaryId);
        builder.setNoIntegrity(isForce);
        // The group is looked up or created before enqueueing. groupTotalSize is recorded only
        // when this call creates the group; an existing group keeps its current total.
        GroupDownloadInfo group = getOrCreateGroup(businessType, auxiliaryId, groupTotalSize);
        if (null == group) {
            return null;
        }

        Uri uri = DownloadManager2.getInstance(AppContextHolder.getApplication()).enqueue(builder);
        DownloadState downloadState = DownloadManager2.getInstance(AppContextHolder.getApplication()).getDownloadState(uri);
        if (null == downloadState) {
            return null;
        }

        // The item snapshot records itemTotalSize as its total bytes and takes its id, URL, path,
        // current bytes and business fields from the returned state. It is stored under its id, so
        // later callbacks for the same id replace it.
        DownloadInfo2 downloadInfo = new DownloadInfo2();
        downloadInfo.update(190, downloadState.getId(), downloadState.getDownloadUrl(), downloadState
                .getPath(), downloadState.getCurrentBytes(), itemTotalSize, downloadState.getBusinessType(),
                downloadState.getBusinessId());
        group.getDownloadDetails().put(downloadInfo.getId(), downloadInfo);
        return downloadState;
    }

    private GroupDownloadInfo getOrCreateGroup(String type, String groupId, long groupTotalSize) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(groupId)) {
            return null;
        }
        String buildKey = buildKey(type, groupId);
        GroupDownloadInfo downloadInfo;
        if (groupMap.containsKey(buildKey) && groupMap.get(buildKey) != null) {
            downloadInfo = groupMap.get(buildKey);
        } else {
            downloadInfo = new GroupDownloadInfo();
            downloadInfo.setGroupId(groupId);
            downloadInfo.setBusinessType(type);
            downloadInfo.setTotalSize(groupTotalSize);
            groupMap.put(buildKey, downloadInfo);
        }
        return downloadInfo;
    }

    /**
     * Example: type "book" and id "12" give "book_12". Callers of removeGroups, removeDownloads,
     * addTotalSize and getTotalSizeByKey must pass keys in this form.
     */
    public static String buildKey(String type, String groupId) {
        return type + "_" + groupId;
    }

    @Override
    public void download(DownloadInfo2 downloadInfo) {
        if (downloadInfo.isCancelled()) {
            return;
        }
        String businessType = downloadInfo.getBusinessType();
        if (!DownloadUtils.isSupportedType(businessType)) {
            return;
        }
        String groupId = downloadInfo.getBusinessId();
        String buildKey = buildKey(businessType, groupId);

        GroupDownloadInfo groupDownloadInfo;
        if (!groupMap.containsKey(buildKey) || groupMap.get(buildKey) == null) {
            groupDownloadInfo = new GroupDownloadInfo();
            groupDownloadInfo.setGroupId(groupId);
            groupDownloadInfo.setBusinessType(businessType);
            groupMap.put(buildKey, groupDownloadInfo);
            ReaderDownloadManager.fillDownloadTasks(groupDownloadInfo);
        }
        groupDownloadInfo = groupMap.get(buildKey);
        // The callback's object replaces any earlier snapshot under the same id. The state is
        // recomputed before listeners are notified, so they see the new percent and state.
        groupDownloadInfo.setLatestDownload(downloadInfo);
        groupDownloadInfo.getDownloadDetails().put(downloadInfo.getId(), downloadInfo);
        updateGroupState(groupDownloadInfo);
        // Listeners are called even when updateGroupState has just removed a completed group, so
        // they still receive its final DOWNLOADED state.
        notifyListeners(groupDownloadInfo);
    }

    /**
     * Sums progress over every non-cancelled item. A DOWNLOADED item counts its total bytes; any
     * other item counts the value ChapterTimestampCache.resolveLatestTime returns for its id and
     * current bytes.
     */
    private void updateGroupState(GroupDownloadInfo group) {
        long groupDownloadSize = 0;
        long groupTotalSize = group.getTotalSize();
        DownloadState.State groupState;
        boolean isAllFinished = true;
        boolean isHasFailed = false;
        boolean isAllFinishedOrPause = true;
        boolean isHasDownloading = false;
        long itemTotalSize;
        for (Map.Entry<Long, DownloadInfo2> entry : group.getDownloadDetails().entrySet()) {
            DownloadInfo2 downloadDetail = entry.getValue();
            if (downloadDetail.isCancelled()) {
                continue;
            }
            DownloadState.State itemState = DownloadState.stateFromCode(downloadDetail.getStatus());
            if (itemState == DownloadState.State.DOWNLOADED) {
                itemTotalSize = downloadDetail.getTotalBytes();
            } else {
                itemTotalSize = ChapterTimestampCache.resolveLatestTime(downloadDetail.getId(),
                        downloadDetail.getCurrentBytes());
            }
            groupDownloadSize += itemTotalSize;

            if (AppConfig.DEBUG) {
                AppLog.debug("GroupDownloadManager", "downloadDetail.getOriginStatus()===" +
                        downloadDetail.getStatus() + "," + itemState + "," + itemTotalSize + "," + groupDownloadSize + "," + groupTotalSize);
            }
            // Four flags fold over the items: all finished (downloaded or failed), any failed, all
            // finished or paused, and any downloading. The two "any" flags stay true once set.
            isAllFinished = isAllFinished && (itemState == DownloadState.State.DOWNLOADED || itemState == DownloadState.State.DOWNLOAD_FAILED);
            isHasFailed = !isHasFailed ? itemState == DownloadState.State.DOWNLOAD_FAILED : true;
            isAllFinishedOrPause = isAllFinishedOrPause && (itemState == DownloadState.State.DOWNLOADED || itemState == DownloadState.State.DOWNLOAD_FAILED || itemState == DownloadState.State.DOWNLOAD_PAUSED);
            isHasDownloading = !isHasDownloading ? itemState == DownloadState.State.DOWNLOADING : true;
        }
        group.setDownloadSize(groupDownloadSize);
        float percent = 0f;
        // A zero total or zero downloaded size gives 0 percent and avoids dividing by zero.
        // Otherwise, for example, 50 of 200 bytes gives 25.0; the result is then clamped to
        // 0..100.
        if (groupTotalSize != 0 && groupDownloadSize != 0) {
            percent = (groupDownloadSize * 100.0f) / groupTotalSize;
        }
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        group.setPercent(percent);
        // Precedence: all downloaded with no failure is DOWNLOADED and removes the group; all
        // finished with a failure is DOWNLOAD_FAILED; all finished or paused is DOWNLOAD_PAUSED;
        // any downloading is DOWNLOADING; anything else is NOT_START. Example: one DOWNLOADED and
        // one DOWNLOAD_PAUSED item give DOWNLOAD_PAUSED. With no non-cancelled items the flags
        // keep their starting values, so the group counts as DOWNLOADED.
        if (isAllFinished && !isHasFailed) {
            groupState = DownloadState.State.DOWNLOADED;
            groupMap.remove(buildKey(group.getBusinessType(), group.getGroupId()));
        } else if (isAllFinished) {
            groupState = DownloadState.State.DOWNLOAD_FAILED;
        } else if (isAllFinishedOrPause) {
            groupState = DownloadState.State.DOWNLOAD_PAUSED;
        } else if (isHasDownloading) {
            groupState = DownloadState.State.DOWNLOADING;
        } else {
            groupState = DownloadState.State.NOT_START;
        }
        group.setState(groupState);
    }

    /**
     * Synchronized together with addListener; listeners run on whichever thread delivered the
     * download callback.
     */
    private synchronized void notifyListeners(GroupDownloadInfo downloadInfo) {
        for (GroupChangeListener listener : listeners) {
            listener.onGroupChanged(downloadInfo);
        }
    }

    /**
     * A listener already registered is not added again, so each one is notified once per update.
     */
    public synchronized void addListener(GroupChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Null or empty input does nothing, and keys without a group are ignored.
     */
    public void removeGroups(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        for (String key : keys) {
            groupMap.remove(key);
        }
    }

    /**
     * Keys are group keys from buildKey; values are the item ids to drop. Each item found has its
     * total bytes subtracted from the group total and added to the returned sum, and the group is
     * dropped once it has no items. Example: a 300-byte group losing items of 100 and 50 bytes
     * keeps a total of 150, and the call returns 150.
     */
    public long removeDownloads(Map<String, Set<Long>> downloadMap) {
        long removeSize = 0L;
        if (downloadMap == null || downloadMap.isEmpty()) {
            return removeSize;
        }

        for (Map.Entry<String, Set<Long>> entry :  downloadMap.entrySet()) {
            String key = entry.getKey();
            Set<Long> value = entry.getValue();
            if (TextUtils.isEmpty(key) || value == null || value.isEmpty()) {
                continue;
            }
            GroupDownloadInfo group = groupMap.get(key);
            if (group == null) {
                continue;
            }
            for (long downloadId : value) {
                DownloadInfo2 downloadInfo = group.getDownloadDetails().get(downloadId);
                if (downloadInfo == null) {
                    continue;
                }
                long totalSize = group.getTotalSize();
                long size = downloadInfo.getTotalBytes();
                removeSize += size;
                group.setTotalSize(totalSize - size);
                group.getDownloadDetails().remove(downloadId);
                if (group.getDownloadDetails().isEmpty()) {
                    groupMap.remove(key);
                }
            }
        }

        return removeSize;
    }

    /**
     * Returns the new total, or 0 when the key is empty, the size is not positive, or no group
     * exists. Example: a total of 100 plus 20 returns 120.
     */
    public long addTotalSize(String key, long size) {
        if (TextUtils.isEmpty(key) || size <= 0) {
            return 0L;
        }

        if (!groupMap.containsKey(key)) {
            return 0L;
        }
        GroupDownloadInfo info = groupMap.get(key);
        if (info == null) {
            return 0L;
        }
        long totalSize = info.getTotalSize() + size;
        info.setTotalSize(totalSize);

        return totalSize;
    }

    /**
     * Builds the group key from type and book id with buildKey, then delegates to addTotalSize.
     */
    public long addTotalSizeForBook(String businessType, String bookId, long size) {
        if (TextUtils.isEmpty(businessType) || TextUtils.isEmpty(bookId) || size <= 0) {
            return 0L;
        }
        return addTotalSize(buildKey(businessType, bookId), size);
    }

    /**
     * Returns 0 for an empty key or a key with no group.
     */
    public long getTotalSizeByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0L;
        }

        if (!groupMap.containsKey(key)) {
            return 0L;
        }

        GroupDownloadInfo info = groupMap.get(key);
        if (info == null) {
            return 0L;
        }

        return info.getTotalSize();
    }
}
