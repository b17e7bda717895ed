/*
 * Decides when the reader shows the "free time used up" dialog, and gives helpers to hide it and
 * to open the activity web page. The Activity is bound at construction, and setBookInfo must run
 * before the delayed task fires because that task reads the book id. The task checks the
 * first-open-read setting, the static guide flag in FreeReadDialog, its own once-only flag and the
 * shared DialogTalentHelper slot, in that order. If all pass it builds type-2 DialogData and shows
 * it, keeping the FreeReadDialog so hideDialog can dismiss it later.
 */
package com.norveza.reader.freereadact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.reader.freereadact.dialog.FreeReadDialog;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.common.file.ReadSettings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 限时免费活动相关入口控制
 */
public class FreeReadController {

    /**
     * 关联的activity
     */
    private Activity mActivity;

    /**
     * 是否已经显示过弹窗
     */
    private AtomicBoolean dialogShown = new AtomicBoolean();

    /**
     * Read by the delayed task when it builds the dialog data, so it must be set before that task
     * runs.
     */
    private ReadBookInfo mBookInfo;

    /**
     * Null until the delayed task creates a dialog; hideDialog checks for null before using it.
     */
    private FreeReadDialog dialog;

    public FreeReadController(Activity activity) {
        this.mActivity = activity;
    }

    public void setBookInfo(ReadBookInfo bookInfo) {
        this.mBookInfo = bookInfo;
    }

    /**
     * 延时200毫秒显示免费时长已用完的弹窗
     */
    public void showDialogDelayed() {
        // Runs 200 ms later on the main handler, so every check below sees the state at firing
        // time, not at call time.
        TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean firstOpenRead = ReadSettings.getInstance(mActivity).isFirstOpenRead();
                if (firstOpenRead) {
                    return;
                }
                // 引导弹窗显示中，不再显示
                if (FreeReadDialog.isFreeReadActive()) {
                    return;
                }
                // 已经显示过，不再显示
                if (dialogShown.get()) {
                    return;
                }
                // 当前已有其它弹窗显示，不再显示
                int dialogType = DialogTalentHelper.getDialogType(mActivity);
                // A positive type means some other dialog already holds the activity's slot.
                if (dialogType > 0) {
                    return;
                }
                // 显示免费时长已用完的弹窗
                FreeReadDialog.DialogData data = new FreeReadDialog.DialogData();
                // Type 2 is the value DialogData.isUsedOut tests for, which selects the used-out
                // colors and button background.
                data.setType(2);
                data.setBookId(mBookInfo.getBookId());
                final Resources resources = mActivity.getResources();
                data.setTip(resources.getString(R.string.reader_free_read_act_dialog_tip));
                data.setContent1(resources.getString(R.string.reader_free_read_act_dialog_used_out_content1));
                data.setContent2(resources.getString(R.string.reader_free_read_act_dialog_used_out_content2));
                dialog = new FreeReadDialog();
                dialog.show(mActivity, data);
                // Set even if show returned early (for example, on a finishing activity), so the
                // dialog is never retried by this controller.
                dialogShown.set(true);
            }
        }, 200L);
    }

    public void hideDialog() {
        // Dismisses only when the dialog is currently showing and is the used-out kind.
        if (dialog != null && dialog.isUsedOutShowing()) {
            dialog.hide();
        }
    }

    /**
     * Static so the dialog view can open the page without holding a controller.
     */
    public static void openRewardPage(Context context) {
        String url = UrlConstants.getFreeReadActUrl();
        BrowserParams params = new BrowserParams();
        params.setUrl(url);
        BrowserActivity.open(context, params);
    }

    public void onDestroy() {
        EventBus.unregister(this);
    }
}
