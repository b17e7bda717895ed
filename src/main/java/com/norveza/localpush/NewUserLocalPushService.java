/*
 * Started service that takes a serialized new-user push rule out of its intent's bundle and hands
 * it to PayRequestHandler with a true flag, logging the rule's push id in debug builds. Nothing
 * happens when local push is disabled, the intent is null or the bundle is missing. Binding is not
 * supported, since onBind returns null.
 */
package com.norveza.localpush;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bravadex.android.utils.LogUtils;
import com.norveza.android.AppConfig;
import com.norveza.localpush.bean.NewUserLocalPushRule;

public class NewUserLocalPushService extends Service {
    
    public static final String PUSH_RULE_EXTRA = "EXTRA_PUSH_RULE";
    public static final String PUSH_BUNDLE_EXTRA = "EXTRA_PUSH_BUNDLE";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is returned on every path, so the restart behaviour stays the
        // platform default.
        int startCode = super.onStartCommand(intent, flags, startId);
        if (!LocalPushConfig.isEnabled()) {
            return startCode;
        }
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(PUSH_BUNDLE_EXTRA);
            if (bundle != null) {
                // A failing cast or handler call is caught here, so the service still returns
                // startCode.
                try {
                    NewUserLocalPushRule pushRule = (NewUserLocalPushRule) bundle.getSerializable(PUSH_RULE_EXTRA);
                    PayRequestHandler.handle(pushRule, true);
                    if (AppConfig.DEBUG && pushRule != null) {
                        LogUtils.d("NewUserLocalPushService", "定时器 push id ： " + pushRule.getPushId());
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
        return startCode;
    }

}
