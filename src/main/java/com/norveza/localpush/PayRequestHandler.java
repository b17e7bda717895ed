package com.norveza.localpush;

import com.norveza.localpush.bean.NewUserLocalPushRule;
import com.norveza.service.push.localpush.LocalPushManager;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 执行到期的新用户推送规则：展示一条本地推送（文案取保存的配置或预置的 preset/push/local.json）。
 */
class PayRequestHandler {

    static void handle(NewUserLocalPushRule rule, boolean fromTimer) {
        if (rule == null) {
            return;
        }
        LocalPushManager.showLocalPush(AppContextHolder.getApplication());
    }
}
