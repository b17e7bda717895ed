/*
 * Shows a notice that a batch download is running, built around an inflated layout with an opt-out
 * checkbox. The constructor inflates the view once. show() builds the alert on its first call and
 * reuses it afterwards, so the checkbox state carries over between shows. The negative button
 * opens the download manager screen, and each dismissal saves the opt-out flag when the box is
 * ticked.
 */
package com.norveza.download.batch;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.base.BaseOfflineManagerActivity;
import com.norveza.controller.main.R;

/**
 * 批量下载进行中的提示框，可跳转到下载管理页
 */
public class BatchDownloadingDialog {

    /**
     * Null until the first show() call builds it; later calls reuse it.
     */
    private SqAlertDialog mSqAlertDialog;

    private Activity mActivity;

    private View mRootView;

    private CheckBox neverNoticeCheckBox;

    public BatchDownloadingDialog(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        // Inflated once with no parent, so the same view instance is reused as the dialog content
        // on every show.
        mRootView = View.inflate(mActivity, R.layout.view_batch_downloading, null);
        neverNoticeCheckBox = mRootView.findViewById(R.id.checkbox_never_notice);
        // 默认不勾选
        neverNoticeCheckBox.setChecked(false);
    }

    public void show() {
        if (mSqAlertDialog == null) {
            // Dismiss-on-button-click means either button closes the dialog, which runs the
            // dismiss listener and so the preference save.
            mSqAlertDialog = new SqAlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getResources().getString(R.string.batch_downloading_view_title))
                    .setDismissOnButtonClick(true)
                    .setContentView2(mRootView)
                    .setPositiveButton(mActivity.getResources().getString(R.string.ensure_known), null)
                    .setNegativeButton(mActivity.getResources().getString(R.string.batch_downloading_show_progress), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseOfflineManagerActivity.launch(mActivity, BookDownloadManagerActivity.class);
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            saveNeverNoticePreference();
                        }
                    })
                    .show2();
        } else {
            mSqAlertDialog.show();
        }
    }

    private void saveNeverNoticePreference() {
        // Only a ticked box writes anything. An unticked box never clears a flag saved earlier.
        if(neverNoticeCheckBox.isChecked()) {
            SharedPrefsUtils.putBoolean("com.norveza.controller_preferences",
                    "never_show_downloading_view", true);
        }
    }
}
