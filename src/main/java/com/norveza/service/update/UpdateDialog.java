/*
 * Shows the update prompt for one UpdateInfo. onCreate fills in the title, subtitle and scrollable
 * notes. bindDialogButtons then asks UpdateChecker whether the wifi-variant apk is already on
 * disk, which decides the button label. Clicking update installs that apk or starts a download,
 * asking first on a mobile connection; clicking ignore stores a no-prompt version in AppPrefs.
 * Forced updates hide the ignore button, keep the dialog open after update clicks and block the
 * back key.
 */
package com.norveza.service.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.ui.CornerFrameLayout;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.utils.AppPrefs;
import com.norveza.controller.main.R;
import com.norveza.dialog.StatefulDialog;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.operation.beans.UpdateInfo;

import java.security.InvalidParameterException;

/**
 * 版本更新点击后的弹出弹窗
 */
public class UpdateDialog extends StatefulDialog implements View.OnClickListener {

    private final Context mContext;

    private final UpdateInfo updateInfo;
    private TextView updateButton;
    private TextView ignoreButton;
    /**
     * Computed once when the buttons are bound; it sets the button label and decides the
     * redownload toast.
     */
    private boolean isApkReady;

    public UpdateDialog(Context context, UpdateInfo updateInfo) {
        super(context, R.style.UpdateDialog);
        this.mContext = context;
        this.updateInfo = updateInfo;
        // The null check runs after the superclass constructor and rejects null with
        // InvalidParameterException.
        if (updateInfo == null) {
            throw new InvalidParameterException("updateInfo can't be null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_update);
        CornerFrameLayout frameLayout = findViewById(R.id.corner_frameLayout);
        frameLayout.setCornerRadius(DisplayUtils.dip2px(getContext(), 13));
        TextView tvTitle = findViewById(R.id.tv_title);
        String title = updateInfo.getTitle();
        tvTitle.setText(TextUtils.isEmpty(title) ? mContext.getString(R.string.update_dialog_title) : title);

        TextView tvSubTitle = findViewById(R.id.tv_version);
        String subTitle = updateInfo.getSubIntro();
        if (!TextUtils.isEmpty(subTitle)) {
            tvSubTitle.setText(subTitle);
        } else {
            // INVISIBLE keeps the subtitle's space in the layout, unlike GONE.
            tvSubTitle.setVisibility(View.INVISIBLE);
        }

        TextView tvContent = findViewById(R.id.tv_update_description);
        tvContent.setText(updateInfo.getIntro(true));
        MovementMethod method = ScrollingMovementMethod.getInstance();
        // The release notes scroll inside the TextView instead of growing the dialog.
        tvContent.setMovementMethod(method);

        updateButton = findViewById(R.id.tv_update_now);
        ignoreButton = findViewById(R.id.tv_ignore);
        bindDialogButtons();
    }

    private void bindDialogButtons() {
        String url = updateInfo.getUrl(true);
        String md5 = updateInfo.getMd5(true);
        // Uses the wifi-variant URL and MD5, the same pair onUpdateClicked passes to
        // checkAndInstallLocal.
        isApkReady = UpdateChecker.getInstance().isApkDownloaded(url, md5);

        updateButton.setOnClickListener(this);
        if (!updateInfo.isForceUpdate()) {
            updateButton.setText(isApkReady ? R.string.update_dialog_positive_install_btn : R.string.update_dialog_positive_btn);
            ignoreButton.setVisibility(View.VISIBLE);
            ignoreButton.setText(R.string.update_dialog_negative_btn);
            ignoreButton.setOnClickListener(this);
        } else {
            updateButton.setText(isApkReady ? R.string.update_dialog_positive_install_btn : R.string.update_dialog_positive_btn);
            ignoreButton.setVisibility(View.GONE);
            // 隐藏忽略按钮后调整更新按钮的上下边距
            int topMargin = DisplayUtils.dip2px(getContext(), 12);
            int bottomMargin = DisplayUtils.dip2px(getContext(), 20);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) updateButton.getLayoutParams();
            // Only the forced layout changes these margins, since the ignore button below is gone.
            params.setMargins(0, topMargin, 0, bottomMargin);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == updateButton) { // 立即更新
            onUpdateClicked(v);
        } else if (v == ignoreButton) { // 忽略更新
            trackIgnoreClick();
            if (updateInfo.isForceUpdate()) {
                // A forced dialog only gets here if the ignore button is somehow clicked; it then
                // stores Integer.MIN_VALUE so no real version is marked as no-prompt.
                AppPrefs.setVersionUpdatePushNoPrompt(mContext, Integer.MIN_VALUE);
            } else {
                AppPrefs.setAppUpgradeInfo("");
                // showUpdateDialog compares this value with the target, so only this exact version
                // stops prompting and a newer one prompts again.
                AppPrefs.setVersionUpdatePushNoPrompt(mContext, updateInfo.getVer(true));
            }

            cancel();
        }
    }

    private void onUpdateClicked(View v) {
        trackUpdateClick();
        // result stays 0 unless enqueueDownload runs here directly; after the mobile-data
        // confirmation path it is still 0, so a non-forced dialog closes.
        int result = 0;
        if (!UpdateChecker.getInstance().checkAndInstallLocal(updateInfo, false, true)) {

            // On mobile data the user must confirm first. On wifi or with no network,
            // enqueueDownload runs at once; offline it shows a toast and returns 1.
            if (!NetworkUtils.isWifi() && NetworkUtils.isNetworkConnected()) {
                SqAlertDialog.Builder mNotWiFiDialogBuilder = new SqAlertDialog.Builder(mContext)
                        .setGravity(Gravity.CENTER)
                        .setMessage(getContext().getResources().getString(R.string.not_wifi_notice));
                mNotWiFiDialogBuilder.setPositiveButton(getContext().getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateChecker.getInstance().startOrInstall(updateInfo, false, true);
                    }
                }).setNegativeButton(getContext().getResources().getString(R.string.cancel), null).show2();
            } else {
                result = UpdateChecker.getInstance().enqueueDownload(false, updateInfo.getUrl(true));
            }

            if (isApkReady && result != 1) {
                // isApkReady was true but the local check failed, so the file changed or vanished
                // since the dialog was built; no toast is shown when offline.
                ToastHelper.showShortToast(getContext().getString(R.string.update_dialog_redownload_when_delete));
            }
        }
        // 强制更新时。无论是否开始下载，dialog都不需要消失
        // 非强制更新时。如果无网络，也不需要消失
        if (!updateInfo.isForceUpdate() && result != 1) {
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (updateInfo.isForceUpdate()) {
                // Consuming back in a forced update keeps the dialog on screen.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getDialogType() {
        return 2;
    }

    @Override
    public void show() {
        super.show();
        // Exposure is tracked only after the dialog has been shown.
        trackExposure();
    }

    private void trackExposure() {
        TrackerManager.ExposeEvent event = new TrackerManager.ExposeEvent();
        event.setPageId("page_main")
                .setSpm(TrackerIds.SPM_PAGE_MAIN)
                .setActionId("page_main_upgrade_dialog_expo")
                .putParam("upgrade_type", updateInfo.getUpdateTypeString());
        TrackerManager.getInstance().track(event);
    }

    private void trackUpdateClick() {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_main")
                .setSpm(TrackerIds.SPM_PAGE_MAIN)
                .setActionId("upgrade_dialog_yes")
                .prepare()
                .putParam("upgrade_type", updateInfo.getUpdateTypeString());
        TrackerManager.getInstance().track(event);
    }

    private void trackIgnoreClick() {
        TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
        event.setPageId("page_main")
                .setSpm(TrackerIds.SPM_PAGE_MAIN)
                .setActionId("upgrade_dialog_ignore")
                .prepare()
                .putParam("upgrade_type", updateInfo.getUpdateTypeString());
        TrackerManager.getInstance().track(event);
    }
}
