/*
 * Starts an app download for an ad click, either at once or after a confirmation dialog, and
 * relays the downloader's task events to a DownloadListener2. startDownload picks between the two
 * paths from the network type and the SDK's direct-download settings. doDownload hands the URL to
 * DownloadFacade and maps each CallbackDispatcher event to a listener method, passing along the
 * task's file name and the app name.
 */
package com.norveza.controller.ad.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.utils.log.AppLog;
import com.norveza.controller.ad.common.view.rewardvideo.DownloadListener2;
import com.norveza.controller.ad.common.view.ui.dialog.CommonDialog;
import com.belnotec.adversdk.download.CallbackDispatcher;
import com.belnotec.adversdk.download.DownloadFacade;
import com.uc.browser.download.downloader.impl.UcDownloadTask;

public class AdDownloadHelper {
    private static final boolean DEBUG = AdSdkConfig2.DEBUG;

    /**
     * 开始下载
     *
     * @param context       上下文
     * @param clkUrl        下载链接
     * @param appName       app名称
     * @param listener      回调监听器
     */
    public static void startDownload(final Context context, final String clkUrl, final String appName, final DownloadListener2 listener) {

        // Downloads start without asking only on Wi-Fi with Wi-Fi direct download enabled, or on
        // mobile data with mobile direct download enabled; for example, Wi-Fi with only the mobile
        // setting on still shows the dialog.
        boolean autoDownload = (NetworkUtils.isWifiNetwork(context) && AdSdkConfig2.isWifiDirectDownload()) ||
                (NetworkUtils.isMobileNetwork(context) && AdSdkConfig2.isMobileDirectDownload());
        if (!autoDownload) {
            // The dialog can't be dismissed by back or by an outside touch. Only the positive
            // button starts doDownload; the negative button has no listener, so refusing starts
            // nothing.
            new CommonDialog.Builder(context)
                    .setCancelable(false) // 是否可以取消
                    .setBackground(context.getResources().getDrawable(R.drawable.common_download_dialog_bg))
                    .setMessage("即将跳转下载" + (!TextUtils.isEmpty(appName) ? appName : "") + "应用")
                    .setMessageColor(0xff333333)
                    .setMessageTextSize(22)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("残忍拒绝", null)
                    .setNegativeButtonColor(0xff999999)
                    .setNegativeButtonTextSize(22)
                    .setPositiveButton("去下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDownload(context, clkUrl, appName, listener);
                        }
                    })
                    .setPositiveButtonColor(0xfff7534f)
                    .setPositiveButtonTextSize(22)
                    .show();
        } else {
            doDownload(context, clkUrl, appName, listener);
        }

    }

    //第三方下载
    private static void doDownload(final Context context, String clkUrl, final String appName, final DownloadListener2 listener) {
        // Every listener call is guarded, so a null listener only suppresses notifications and the
        // download still runs.
        DownloadFacade.download(context, clkUrl, new CallbackDispatcher() {
            @Override
            public void onDownloadTaskStarted(UcDownloadTask task) {
                // A task start is reported as onIdle, before any progress.
                if (listener != null) {
                    listener.onIdle();
                }
                if (DEBUG) {
                    AppLog.debug("HCDownloadFacade", "【HCDownload】onIdle,appName=" + appName + ",taskId=" + task.getTaskId());
                }
            }

            @Override
            public void onDownloadTaskSuccess(UcDownloadTask task) {
                if (DEBUG) {
                    AppLog.debug("HCDownloadFacade", "【HCDownload】onDownloadTaskSuccess,appName=" + appName + ",totalSize=" + task.getTotalSize() + ",taskId=" + task.getTaskId());
                }
                // fileName comes from the task info and is passed as the path in every event that
                // reports one.
                String filePath = task.getInfo().fileName;
                if (listener != null) {
                    listener.onDownloadFinished(task.getTotalSize(), filePath, appName);
                }
            }

            @Override
            public void onDownloadTaskFailed(UcDownloadTask task) {
                if (DEBUG) {
                    AppLog.debug("HCDownloadFacade", "【HCDownload】onDownloadTaskFailed,appName=" + appName + ",taskId=" + task.getTaskId());
                }
                // Failure and pause both pass the total and current sizes, whereas success passes
                // only the total.
                String filePath = task.getInfo().fileName;
                if (listener != null) {
                    listener.onDownloadFailed(task.getTotalSize(), task.getCurSize(), filePath, appName);
                }
            }

            @Override
            public void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed) {
                // Progress is reported as active with current and total bytes, the same listener
                // method used on resume; the speed value itself isn't passed on.
                long currentSize = task.getCurSize();
                long totalSize = task.getTotalSize();
                if (DEBUG) {
                    AppLog.debug("HCDownloadFacade", "【HCDownload】onDownloadTaskResume,appName=" + appName + ",taskId=" +
                            task.getTaskId() + "," + currentSize + "," + totalSize);
                }
                if (listener != null) {
                    String filePath = task.getInfo().fileName;
                    listener.onDownloadActive(totalSize, currentSize, filePath, appName);
                }

            }

            @Override
            public void onDownloadTaskPause(UcDownloadTask task) {
                if (DEBUG) {
                    AppLog.debug("HCDownloadFacade", "【HCDownload】onDownloadTaskPause,appName=" + appName + ",taskId=" + task.getTaskId());
                }
                if (listener != null) {
                    String filePath = task.getInfo().fileName;
                    listener.onDownloadPaused(task.getTotalSize(), task.getCurSize(), filePath, appName);
                }
            }

            @Override
            public void onDownloadTaskResume(UcDownloadTask task) {
                if (DEBUG) {
                    AppLog.debug("HCDownloadFacade", "【HCDownload】onDownloadTaskResume,appName=" + appName + ",taskId=" + task.getTaskId());
                }
                if (listener != null) {
                    String filePath = task.getInfo().fileName;
                    listener.onDownloadActive(task.getTotalSize(), task.getCurSize(), filePath, appName);
                }
            }
        });
    }
}
