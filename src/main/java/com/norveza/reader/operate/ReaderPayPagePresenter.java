/*
 * Shows a pay-page reminder, as a toast or an image dialog, while the reader moves forward through
 * chapters. The reminder data comes from ReaderOperationPresenter. onChapterChanged tracks the
 * last chapter and counts forward moves, and decides when to show. showToast and showDialog reset
 * the count only when something is actually shown, and they report the exposure. The class also
 * opens the activity popup on request, and onDestroy drops the activity so pending image callbacks
 * stop.
 */
package com.norveza.reader.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.dialog.DialogTalentHelper;
import com.norveza.operation.beans.ReaderActivityData;
import com.norveza.operation.beans.ReaderOperateData;
import com.norveza.operation.reader.ReaderOperationPresenter;
import com.norveza.router.SqRouter;
import com.norveza.ui.notice.NoticeDialog;

/**
 * 阅读页付费页浮层
 */
public class ReaderPayPagePresenter {

    private Activity mActivity;

    private int popupCount = 0; // 上次弹出后向后翻过的章节数
    private int lastChapterNo = 0; // 上一次记录的章节序号

    public ReaderPayPagePresenter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Moving back or staying on a chapter only records it. Each forward move with data adds one to
     * the count. It shows once chapterNo reaches getShowAtBeginningNo and either no chapter was
     * recorded yet or the count has reached getShowInterval. Example with start 3 and interval 4:
     * the first move to 5 shows and resets the count. Moves to 6, 7 and 8 bring the count to 1, 2
     * and 3, and the move to 9 brings it to 4 and shows again.
     */
    public void onChapterChanged(int chapterNo, String bookId) {
        if (chapterNo <= lastChapterNo) {
            lastChapterNo = chapterNo;
            return;
        }

        ReaderOperateData data = ReaderOperationPresenter.INSTANCE.getReaderPayPageShow();
        // Without data, the method returns before lastChapterNo or the count is updated.
        if (data == null) {
            return;
        }
        popupCount ++;
        if (chapterNo >= data.getShowAtBeginningNo() && (lastChapterNo == 0 || popupCount >= data.getShowInterval())) {
            if (data.isToastStyle()) {
                showToast(data, bookId);
            } else {
                showDialog(data, bookId);
            }
        }
        lastChapterNo = chapterNo;
    }

    private void showToast(ReaderOperateData data, String bookId) {
        String msg = data.getContent();
        // An empty message shows nothing and keeps the count, so the next forward chapter passes
        // the interval check again.
        if (!TextUtils.isEmpty(msg)) {
            popupCount = 0;
            ToastHelper.showShortToastAtOffset(msg);
            reportExposure(data, bookId);
        }
    }

    private void showDialog(final ReaderOperateData data, final String bookId) {
        // The dialog is built only after the image loads with a bitmap. A failed load shows
        // nothing and leaves the count unchanged.
        ImageLoader.getInstance().load(data.getImageUrl(), new OnLoadImageListener() {
            @Override
            public void onLoadImage(Object o, final ImageLoadResult imageLoadResult) {
                if (imageLoadResult != null && imageLoadResult.bitmap != null) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onDestroy may have cleared the activity while the image was loading.
                            if (mActivity == null) {
                                return;
                            }

                            final NoticeDialog noticeDialog = new NoticeDialog(mActivity);
                            noticeDialog.setImageBitmap(imageLoadResult.bitmap);
                            noticeDialog.setOnImageClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Taps on the image do nothing unless a route url is set. With
                                    // one set, the dialog closes, the url opens and a click is
                                    // reported.
                                    if (!TextUtils.isEmpty(data.getRouteUrl())) {
                                        noticeDialog.dismiss();
                                        SqRouter.createWithActivity(mActivity).openUrl(data.getRouteUrl());
                                        reportClick(data, bookId);
                                    }
                                }
                            });
                            noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    DialogTalentHelper.resetDialogType(mActivity);
                                }
                            });
                            // When another dialog holds the activity, this dialog is dropped
                            // without being shown, and the count is not reset.
                            if (DialogTalentHelper.getDialogType(mActivity) > 0) {
                                return;
                            }
                            noticeDialog.show();
                            // Marks the activity with type 101 while the dialog is shown. The
                            // dismiss listener set above resets the mark.
                            DialogTalentHelper.setDialogType(mActivity, 101);
                            popupCount = 0;
                            reportExposure(data, bookId);
                        }
                    });
                }
            }
        });
    }

    private void reportClick(ReaderOperateData data, String bookId) {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("pay_page_popup_clk")
                .putParam("bid", bookId)
                .putParam("resource_name", "NorvezaReadPayPageShowInfo")
                .putParam("module_id", data.getModuleId())
                .putParam("type", String.valueOf(data.getType()))
                .putParam("provider", "render");
        TrackerManager.getInstance().track(event);
    }

    private void reportExposure(ReaderOperateData data, String bookId) {
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_read").setSpmCnt(TrackerIds.SPM_12850070)
                .setActionId("page_read_pay_page_popup_expo")
                .putParam("bid", bookId)
                .putParam("resource_name", "NorvezaReadPayPageShowInfo")
                .putParam("module_id", data.getModuleId())
                .putParam("type", String.valueOf(data.getType()))
                .putParam("provider", "render");
        TrackerManager.getInstance().track(event);
    }

    /**
     * Passes the current activity data to a new ReaderActivityPopup, which applies its own show
     * limits.
     */
    public void showActivityPopup(boolean isVertical) {
        ReaderActivityData data = ReaderOperationPresenter.INSTANCE.getReaderActivityData();
        if (data == null) {
            return;
        }
        new ReaderActivityPopup().show(mActivity, data, isVertical);
    }

    /**
     * Clears the activity so pending UI callbacks in showDialog return early.
     */
    public void onDestroy() {
        mActivity = null;
    }
}
