/*
 * Callback activity built on the social library's WXCallbackActivity. It applies a translucent,
 * title-less theme on creation and hands every response on to the base class.
 */
package com.norveza.controller.lite.wxapi;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == 1) {
            int errCode = baseResp.errCode;
        }
        // Every response, whatever its type, reaches the base class handling.
        super.onResp(baseResp);
    }
}
