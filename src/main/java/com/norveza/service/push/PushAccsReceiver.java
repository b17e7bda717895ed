/*
 * Receiver for the ACCS push channel, where most callbacks only log when PushConfig.DEBUG is set.
 * onBindApp reads the current account's user ID and passes it to a_2.xK("default").xL. getService
 * and getAllServices resolve service IDs to receiving class names from a fixed map.
 */
package com.norveza.service.push;

import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.controller.account.user.AccountService;
import com.norveza.support.global.AppLog;
import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.a_2;

import java.util.HashMap;
import java.util.Map;

public class PushAccsReceiver implements IAppReceiver {
    /**
     * Built with double-brace initialization, which creates an anonymous HashMap subclass and so
     * needs its own serialVersionUID. getAllServices hands out this same instance.
     */
    private static final Map<String, String> SERVICES = new HashMap<String, String>() {
        private static final long serialVersionUID = 2527336442338823324L;
        {
            put("accs", "com.taobao.android.demo.AccsReceiveService");
            put("sq-octopus-ACCS-Server", "com.norveza.controller.lite.AccsReceiveService");
        }
    };

    @Override
    public void onData(String s, String s1, byte[] bytes) {
        if(PushConfig.DEBUG) AppLog.d("PushAgent", "onData: s= " + s + ",s1= " + s1);
    }

    @Override
    public void onBindApp(int i) {

        // The user ID comes from the AccountService registered with ServiceManager each time the
        // app binds.
        final String userId = ServiceManager.getService(AccountService.class).getUserID();

        if(PushConfig.DEBUG) AppLog.d("PushAgent", "onBindApp: code= " + i+", userId:"+userId);

        try {
            a_2.xK("default").xL(userId);
        } catch (AccsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnbindApp(int i) {
        if(PushConfig.DEBUG) AppLog.d("PushAgent", "onUnbindApp: code= " + i);
    }

    @Override
    public void onBindUser(String s, int i) {
        if(PushConfig.DEBUG) AppLog.d("PushAgent", "onBindUser: user= " + s+", code= " + i);
    }

    @Override
    public void onUnbindUser(int i) {
        if(PushConfig.DEBUG) AppLog.d("PushAgent", "onUnbindUser: code= " + i);
    }

    @Override
    public void onSendData(String s, int i) {
        if(PushConfig.DEBUG) AppLog.d("PushAgent", "onSendData: data= " + s+", code= " + i);
    }

    @Override
    public String getService(String s) {
        if(PushConfig.DEBUG) AppLog.d("PushAgent", "getService: s= "+s);
        final String ret = SERVICES.get(s);
        // Unknown or unmapped IDs return "" rather than null, so "other" gives "".
        return !TextUtils.isEmpty(ret) ? ret : "";
    }

    @Override
    public Map<String, String> getAllServices() {
        if(PushConfig.DEBUG) AppLog.d("PushAgent", "getAllServices: ");
        return SERVICES;
    }
}
