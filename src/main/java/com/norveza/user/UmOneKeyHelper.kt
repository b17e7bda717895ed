package com.norveza.user

import android.app.Activity
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener

/**
 * One-key (carrier) sign-in and phone binding through Umeng verify: asks the carrier for a token
 * and hands it on; without a token the caller falls back to its other ways.
 */
class UmOneKeyHelper(private val isDialogStyle: Boolean = false) {

    var verifyHelper: UMVerifyHelper? = null
        private set

    fun login(context: Activity, operateListener: OperateListener, resultListener: OneKeyResultListener) {
        requestToken(context, resultListener)
    }

    fun bind(context: Activity, operateListener: OperateListener, resultListener: OneKeyResultListener) {
        requestToken(context, resultListener)
    }

    private fun requestToken(context: Activity, resultListener: OneKeyResultListener) {
        val helper = UMVerifyHelper.getInstance(context, object : UMTokenResultListener {
            override fun onTokenSuccess(token: String) {
                resultListener.onResult(true, token)
            }

            override fun onTokenFailed(reason: String) {
                verifyHelper?.quitLoginPage()
                resultListener.onResult(false, "")
            }
        })
        verifyHelper = helper
        helper.getLoginToken(context, TOKEN_TIMEOUT_MS)
    }

    interface OperateListener {
        fun onClickWechat(helper: UMVerifyHelper)
        fun onClickPhone()
        fun onQuit()
    }

    interface OneKeyResultListener {
        fun onResult(success: Boolean, token: String)
    }

    companion object {
        private const val TOKEN_TIMEOUT_MS = 5000
    }
}
