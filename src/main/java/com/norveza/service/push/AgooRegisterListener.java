/*
 * Receives the result of Agoo push registration; only when push debugging is on, it logs the
 * device token on success, or the error code and message on failure.
 */
package com.norveza.service.push;

import com.norveza.support.global.AppLog;
import com.taobao.agoo.IRegister;

/**
 * Push注册监听
 */
class AgooRegisterListener extends IRegister {

    @Override
    public void onSuccess(String deviceToken) {
        if (PushConfig.DEBUG) {
            AppLog.debug("PushAgent", "AgooRegisterReceiver onSuccess: s= " + deviceToken);
        }
    }

    @Override
    public void onFailure(String errorCode, String errorMessage) {
        if (PushConfig.DEBUG) {
            AppLog.error("PushAgent", "AgooRegisterReceiver onFailure: s= " + errorCode + ", s1= " + errorMessage);
        }
    }
}
