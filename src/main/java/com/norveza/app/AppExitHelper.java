/*
 * Runs exit cleanup: it releases the ForegroundMonitor block, clears the Activity stack, then logs
 * the exit.
 */
package com.norveza.app;

import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.ForegroundMonitor;

public class AppExitHelper {

    /**
     * 退出程序时执行清理操作：解除前台监听并清空 Activity 栈。
     */
    public static void onExit() {
        ForegroundMonitor.getInstance().unblock();

        ActivityStack.clearTask();
        AppLog.info("NorvezaAppHelper", "Exit...");
    }

}
