/*
 * Shows the network notices used around downloads, each built with SqAlertDialog, centered and
 * shown with show2. Two dialogs warn about a non-Wi-Fi connection, and one of them appends the
 * expected data usage to the message. Another reports that there is no network and has a single
 * acknowledge button. The last asks whether to continue without Wi-Fi and reports both of its
 * buttons to the caller.
 */
package com.norveza.download.batch;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.controller.main.R;

/**
 * 统一管理网络、无网、手机流量使用确认提示类
 */
public class DownloadDialogs {

    /**
     * 显示当前网络是非WIFI网络使用提示
     */
    public static void showNotWifiDialog(Context context, DialogInterface.OnClickListener listener) {
        // The cancel button gets no listener, so only a confirm reaches the caller.
        new SqAlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.net_status_notice))
                .setGravity(Gravity.CENTER)
                .setMessage(context.getResources().getString(R.string.not_wifi_notice))
                .setPositiveButton(context.getResources().getString(R.string.ensure), listener)
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .show2();
    }

    /**
     * 显示当前网络是手机网络，并提示会使用手机流量
     */
    public static void showDataUsageDialog(Context context,String dataUsage, DialogInterface.OnClickListener listener) {
        // The message joins the non-Wi-Fi text, the "will use" text, dataUsage exactly as passed
        // in, and the data-use suffix.
        new SqAlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.net_status_notice))
                .setGravity(Gravity.CENTER)
                .setMessage(context.getResources().getString(R.string.not_wifi_notice) +
                        context.getResources().getString(R.string.will_use) + dataUsage + context.getResources().getString(R.string.data_use))
                .setPositiveButton(context.getResources().getString(R.string.ensure), listener)
                .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                .show2();
    }

    /**
     * 没有网络时候的提示
     */
    public static void showNoNetDialog(Context context, DialogInterface.OnClickListener listener) {
        // No title and a single button, so the given listener is the only action reported.
        new SqAlertDialog.Builder(context)
                .setTitleViewVisible(false)
                .setGravity(Gravity.CENTER)
                .setMessage(context.getResources().getString(R.string.no_net_notice))
                .setPositiveButton(context.getResources().getString(R.string.ensure_known), listener)
                .show2();
    }
    /**
     * 无wifi下的提示
     * @param listenerSure 下载按钮
     * @param listenerCancel 停止下载按钮
     */
    public static void showNoWifiConfirmDialog(Context context, DialogInterface.OnClickListener listenerSure, DialogInterface.OnClickListener listenerCancel) {
        // Both listeners are attached, so the caller hears a stop as well as a confirm.
        new SqAlertDialog.Builder(context)
                .setTitleViewVisible(false)
                .setGravity(Gravity.CENTER)
                .setMessage(context.getResources().getString(R.string.no_wifi_notice))
                .setPositiveButton(context.getResources().getString(R.string.ensure), listenerSure)
                .setNegativeButton(context.getResources().getString(R.string.cancel), listenerCancel)
                .show2();
    }


}
