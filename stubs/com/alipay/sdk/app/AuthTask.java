/*
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk, a sign-in/billing service that is not rebuilt
 * here). Authorization is always left undone: resultStatus 6001 (cancelled), no auth code.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", "6001");
        map.put("memo", "unauthorized");
        map.put("result", "");
        return map;
    }
}
