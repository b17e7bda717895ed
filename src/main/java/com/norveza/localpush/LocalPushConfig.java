package com.norveza.localpush;

import com.bravadex.android.utils.SharedPrefsUtils;

/**
 * 本地推送开关：与 LocalPushStore 读同一个设置，未设置时为开。
 */
class LocalPushConfig {

    static boolean isEnabled() {
        return SharedPrefsUtils.getBoolean2("local_push", "key_push_enabled", true);
    }
}
