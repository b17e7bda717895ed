/*
 * Opens an externally supplied book file in the reader, choosing the route by whether the app
 * already has a back stack. With one, it leaves bookshelf edit mode and opens the book at once.
 * Without one, it stores the path through FileSchemeUtil and starts the splash screen as a normal
 * launch.
 */
package com.norveza.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.launch.LaunchHelper;
import com.norveza.splash.SplashActivity;
import com.norveza.support.global.AppLog;
import com.norveza.y4.BookOpener;

final class JumpFileSchemeHandler {
    public static final String TAG = CommonUtils.addSqPrefix("JumpPathFileSchemeHandler");

    /**
     * 分发文件跳转请求（file scheme 跳转）
     *
     * @param activity  Activity
     * @param filePath  文件路径
     */
    public static void dispatch(Context activity, String filePath) {
        AppLog.error(TAG, "dispatchFileSchemeJump: start======");
        if (LaunchHelper.hasBackStack()) {
            // 应用已启动，直接跳转阅读
            jumpToReader(activity, filePath);
        } else {
            // 先走正常启动流程
            launchThenRead(activity, filePath);
        }
        AppLog.error(TAG, "dispatchFileSchemeJump: end======");
    }

    /**
     * 应用已启动，直接跳转阅读
     *
     * @param activity Activity
     * @param filePath 文件路径
     */
    private static void jumpToReader(Context activity, String filePath) {
        // The Context is cast to Activity for BookOpener, so callers must pass an Activity;
        // SchemeActivity passes itself.
        AppLog.info(TAG, "       \u5e94\u7528\u5df2\u542f\u52a8: \u76f4\u63a5\u8df3\u8f6c\u9605\u8bfb");
        // 发送退出编辑模式事件
        BookshelfEvent event = new BookshelfEvent();
        // Posted before opening the book, so the bookshelf is not left in edit mode behind the
        // reader.
        event.exitEditMode = true;
        EventBus.post(event);

        // 调用 BookOpener 跳转阅读
        BookOpener.enterBookByPath((Activity) activity, filePath, -1);
    }

    /**
     * 应用未启动，正常启动后跳转阅读
     *
     * @param activity Activity
     * @param filePath 文件路径
     */
    private static void launchThenRead(Context activity, String filePath) {
        AppLog.info(TAG, "       \u5e94\u7528\u672a\u5f00\u542f: \u6b63\u5e38\u542f\u52a8\u540e\u9605\u8bfb");
        // 缓存文件路径
        FileSchemeUtil.setFileBrowserPathData(filePath);

        // The cached path outlives this activity in TempStore; the intent itself carries no path.
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityLauncher.startActivityFromContext(activity, intent);
        ActivityLauncher.clearTransition();
    }
}
