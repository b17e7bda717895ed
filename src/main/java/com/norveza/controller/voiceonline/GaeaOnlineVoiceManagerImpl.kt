/*
 * Implements the ShareUiHandler callbacks with online-audio behavior: showing the audio screen,
 * closing it, setting shared audio constants, and broadcasting a request to stop the audio
 * service.
 */
package com.norveza.controller.voiceonline

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.bravadex.android.audio.AudioConstants
import com.norveza.android.reader.bean.ReadBookInfo
import com.norveza.audioonline.view.AudioOnlineActivity
import com.norveza.controller.api.ui.ShareUiHandler
import com.norveza.controller.voiceonline.service.OnlineVoicePlayerService
import com.norveza.support.global.app.ActivityStack

class GaeaOnlineVoiceManagerImpl : ShareUiHandler {

    override fun showShareDialog(context: Activity, data: Any, type: Int) {
        // The data must be a ReadBookInfo, otherwise the cast throws ClassCastException.
        AudioOnlineActivity.start(context, data as ReadBookInfo, type)
    }

    override fun onShareStart() {
        // Only an instance still on the activity stack and not already finishing is closed; when
        // none exists nothing happens.
        val audioOnlineActivity =
            ActivityStack.findActivity(AudioOnlineActivity::class.java)
        if (null != audioOnlineActivity && !audioOnlineActivity.isFinishing) {
            audioOnlineActivity.finish()
        }
    }

    override fun onShareEnd() {
        // These writes go to global AudioConstants fields, so they affect every later reader of
        // them.
        AudioConstants.errorCode = R.drawable.icon
        AudioConstants.statusCode = R.drawable.notification_small_icon
        AudioConstants.tag = OnlineVoicePlayerService::class.java.name
    }

    override fun showMessage(context: Context, bID: String?) {
        val finishIntent = Intent("audio_sdk_boardcast_finish_service")
        // Setting the package keeps the broadcast within this app's own receivers.
        finishIntent.setPackage(context.packageName)
        finishIntent.putExtra("EXTRA_AUDIO_BID", bID ?: "")
        // A null or empty book id sends an empty EXTRA_AUDIO_BID and sets strong close to true, so
        // the strong-close flag is on exactly when no book is named.
        finishIntent.putExtra(
            "EXTRA_AUDIO_STRONG_CLOSE",
            TextUtils.isEmpty(bID)
        )
        finishIntent.putExtra("EXTRA_AUDIO_CLOSE_SERVICE", true)
        context.sendBroadcast(finishIntent)
    }
}
