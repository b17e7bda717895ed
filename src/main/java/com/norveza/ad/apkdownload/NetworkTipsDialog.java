/*
 * Shows a download data-usage notice unless a stored don't-show-again flag is true, in which case
 * the callback runs at once with no dialog. Confirm saves the checkbox state and then calls back.
 * Cancel only dismisses, so the callback is not invoked on that path.
 */
package com.norveza.ad.apkdownload;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.bravadex.android.ad.sdk.R;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.android.ui.NightSupportImageView;
import com.norveza.android.ui.dialog.SqAlertDialog;

/**
 * 下载流量提示弹窗
 */
public class NetworkTipsDialog {
    private SqAlertDialog dialog;
    /**
     * Checkbox taps toggle this flag and the confirm button saves it. It starts false on each new
     * instance.
     */
    boolean checkboxChecked = false;
    
    public static void show(Context context, NetworkTipsCallback callback) {
        new NetworkTipsDialog().showNetworkTips(context, callback);
    }
    
    private void showNetworkTips(Context context, NetworkTipsCallback callback) {
        // The flag is read on every call, so once a confirm saves true, the dialog is skipped from
        // then on.
        if (!shouldShowTips()) {
            if (callback != null) {
                callback.onTipsConfirmed();
            }
            return;
        }
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_ad_network_tips, null);
        final NightSupportImageView checkboxView = content.findViewById(R.id.ad_apk_download_check_image);
        // The icon follows the stored flag. The dialog only appears when that flag is false, so
        // the icon starts unselected, matching checkboxChecked.
        checkboxView.setImageResource(
                readNoTipsPreference() ? R.drawable.ad_checkbox_selected_icon : R.drawable.ad_checkbox_unselected_icon);
        checkboxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkboxChecked = !checkboxChecked;
                checkboxView.setImageResource(
                        checkboxChecked ? R.drawable.ad_checkbox_selected_icon : R.drawable.ad_checkbox_unselected_icon);
            }
        });
        
        content.findViewById(R.id.ad_network_cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        
        content.findViewById(R.id.ad_network_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved value is whatever the checkbox shows at confirm time, and cancelling
                // saves nothing.
                saveNoTipsPreference(checkboxChecked);
                if (callback != null) {
                    callback.onTipsConfirmed();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        
        // The button listeners read dialog when clicked, which is after this assignment. Back
        // press and outside touches cannot close the dialog.
        dialog = new SqAlertDialog.Builder(context)
                .setGravity(Gravity.CENTER)
                .setTitleViewVisible(false)
                .setContentView2(content)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLayoutStyle(2)
                .setBackgroundDrawable(
                        new ColorDrawable(context.getResources().getColor(R.color.transparent)))
                .show2();
    }
    
    private void saveNoTipsPreference(boolean noMoreTips) {
        // This uses the same preferences file and key as readNoTipsPreference, which defaults to
        // false when nothing is stored.
        SharedPrefsUtils.putBoolean("com.norveza.controller_preferences", "adNetworkDialogTips", noMoreTips);
    }
    
    private boolean readNoTipsPreference() {
        return SharedPrefsUtils.getBoolean2("com.norveza.controller_preferences", "adNetworkDialogTips", false);
    }
    
    private boolean shouldShowTips() {
        return !readNoTipsPreference();
    }
    
    public interface NetworkTipsCallback {
        
        void onTipsConfirmed();
        
    }
    
}
