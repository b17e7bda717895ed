/*
 * Steps through targetOrder to show at most one bookshelf mask per scheduled call, keeping its
 * position in the shared static currentIndex. scheduleShow runs showNextStep 200 ms later on the
 * main handler. tryShow dismisses a shown mask and, when nothing was dismissed, rewinds
 * currentIndex so the sequence can start again.
 */
package com.norveza.bookshelf.util2;

import android.app.Activity;

import com.norveza.bookshelf.ui.BookShelfProgressMask;
import com.norveza.support.global.scheduler.TaskScheduler;

/**
 *
 * mask task 调度器
 *
 */
public class BookShelfTaskHelper {

    private static final int[] targetOrder = {0, 1};
    private static int currentIndex = 0;

    public static void scheduleShow(final Activity activity) {
        // 延迟显示
        TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextStep(activity);
            }
        }, 200L);
    }

    private static boolean showNextStep(Activity activity) {
        int sum = targetOrder.length;
        boolean result = false;
        // The index advances even when show fails; e.g. from 0, a successful show leaves 1, and
        // the next call passes entry 1 without showing and stops at 2.
        while (currentIndex < sum) {
            if (targetOrder[currentIndex] == 0) {
                result = BookShelfProgressMask.show(activity);
            }
            currentIndex++;
            // 每次增量任务只显示一种
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     *
     * @param activity activity
     * @return 是否已处理
     */
    public static boolean tryShow(Activity activity) {
        boolean result = false;
        for (int value : targetOrder) {
            if (targetOrder[value] == 0) {
                result = BookShelfProgressMask.dismiss(activity);
            }
            // 每次增量任务只显示一种
            if (result) {
                break;
            }
        }
        if (!result) {
            currentIndex = 0;
        }
        return result;
    }
}
