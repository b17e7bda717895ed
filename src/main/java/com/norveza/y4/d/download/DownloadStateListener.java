/*
 * Single-method listener that receives a chapter download record whose download state changed.
 */
package com.norveza.y4.d.download;

import com.norveza.y4.d.db.ChapterDownloadInfo;

public interface DownloadStateListener {
    void onDownloadStateChanged(ChapterDownloadInfo downloadInfo);
}
