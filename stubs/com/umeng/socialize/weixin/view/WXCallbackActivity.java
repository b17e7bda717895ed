// Stand-in for Umeng share's WeChat callback page: WeChat answers into it; with no WeChat app on
// the host no answer comes, and the page closes once it has passed one on.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

    public void onResp(BaseResp resp) {
        finish();
    }
}
