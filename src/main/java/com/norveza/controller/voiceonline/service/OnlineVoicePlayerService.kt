/*
 * Hosts an OnlineVoicePresenter with the service as its context, replacing it on every start
 * command and saving its bookmark before each teardown; binding is not supported.
 */
package com.norveza.controller.voiceonline.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.norveza.controller.voiceonline.presenter.OnlineVoicePresenter

class OnlineVoicePlayerService : Service() {
    private var mPresenter: OnlineVoicePresenter? = null

    /**
     * A failed init makes the service stop itself.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mPresenter?.saveBookMark(false)
        mPresenter?.onDestroy()
        mPresenter = OnlineVoicePresenter(this)
        if (mPresenter?.init(intent) == false) {
            stopSelf()
            return START_STICKY
        }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.saveBookMark(false)
        mPresenter?.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
