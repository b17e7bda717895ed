/*
 * Callback that GroupDownloadManager invokes with a group's recomputed state after each download
 * update.
 */
package com.norveza.download.group;

public interface GroupChangeListener {

    void onGroupChanged(GroupDownloadInfo downloadInfo);
}
