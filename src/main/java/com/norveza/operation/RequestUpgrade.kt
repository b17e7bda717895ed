/*
 * Declares the upgrade Request; on a cover install it resends the task ID held in the cached
 * UpdateInfo.
 */
package com.norveza.operation

import android.text.TextUtils

import com.norveza.operation.beans.UpdateInfo
import com.norveza.operation.core.Request

class RequestUpgrade(isCoverInstall: Boolean) : Request<UpdateInfo>(ACTION_UPGRADE) {
    init {
        // The second element is the in-memory copy only, not the disk JSON.
        val oldData: UpdateInfo? = Opera.cacheManager.load(ACTION_UPGRADE).second
        val oldTaskID = oldData?.taskId
        if (!TextUtils.isEmpty(oldTaskID) && isCoverInstall) {
            param("taskId", oldTaskID)
        }
    }
}
