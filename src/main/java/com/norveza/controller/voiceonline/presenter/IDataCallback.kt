/*
 * Callback pair reporting either loaded OnlineVoiceData or a failure code with a message.
 */
package com.norveza.controller.voiceonline.presenter

import com.norveza.controller.voiceonline.model.OnlineVoiceData

interface IDataCallback {

    fun onSuccess(onlineVoiceData: OnlineVoiceData)

    fun onFailed(reason: Int, msg: String)
}
