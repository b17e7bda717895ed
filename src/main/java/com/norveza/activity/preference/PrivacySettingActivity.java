/*
 * Settings screen with rows for phone, storage and camera permissions, each showing whether
 * PermissionUtils reports that permission as granted. Any row tap is caught by interceptItemClick
 * and opens the app's system permission settings. onResume re-reads each permission so the status
 * text reflects whatever the user changed there.
 */
package com.norveza.activity.preference;

import android.os.Build;
import android.os.Bundle;

import com.bravadex.android.talent.permission.PermissionSettings;
import com.norveza.android.utils.PermissionUtils;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置隐私Activity
 */
public class PrivacySettingActivity extends PreferenceActivity
        implements PreferenceItem.ChangeListener,
        PreferenceItem.ClickListener {

    private final static String KEY_PERMISSION_PHONE = "permission_phone";
    private final static String KEY_PERMISSION_SDCARD = "permission_sdcard";
    private final static String KEY_PERMISSION_CAMERA = "permission_camera";

    private PreferenceItem phonePermissionItem;
    private PreferenceItem sdcardPermissionItem;
    private PreferenceItem cameraPermissionItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.setting_privacy));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The phone row exists only on API 28 (Build.VERSION_CODES.P) and below, so its field can
        // be null. The storage and camera rows are always built during onCreate, which runs before
        // onResume.
        if (phonePermissionItem != null) {
            phonePermissionItem.setStatusText(getPhonePermissionState());
        }

        sdcardPermissionItem.setStatusText(getSdcardPermissionState());
        cameraPermissionItem.setStatusText(getCameraPermissionState());
    }

    @Override
    protected List<PreferenceItem> createPreferenceItems() {
        List<PreferenceItem> preferenceItems = new ArrayList<PreferenceItem>();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Each row is 65 tall, shows an arrow and starts with the current permission status,
            // so the list reads correctly even before the first onResume refresh.
            phonePermissionItem = new PreferenceItem(this, KEY_PERMISSION_PHONE).setItemHeight(65).setClickListener((PreferenceItem.ClickListener) this).setTitle(getString(R.string.setting_allow_phone_permission)).
                    setSummary(getString(R.string.setting_phone_permission_introduce)).setStatusText(getPhonePermissionState()).setShowArrow(true).setEnabled(true);
            preferenceItems.add(phonePermissionItem);
        }
        sdcardPermissionItem = new PreferenceItem(this, KEY_PERMISSION_SDCARD).setItemHeight(65).setClickListener((PreferenceItem.ClickListener) this).setTitle(getString(R.string.setting_allow_sdcard_permission)).
                setSummary(getString(R.string.setting_sdcard_permission_introduce)).setStatusText(getSdcardPermissionState()).setShowArrow(true).setEnabled(true);
        preferenceItems.add(sdcardPermissionItem);

        cameraPermissionItem = new PreferenceItem(this, KEY_PERMISSION_CAMERA).setItemHeight(65).setClickListener((PreferenceItem.ClickListener) this).setTitle(getString(R.string.setting_allow_camera_permission)).
                setSummary(getString(R.string.setting_camera_permission_introduce)).setStatusText(getCameraPermissionState()).setShowArrow(true).setEnabled(true);
        preferenceItems.add(cameraPermissionItem);


        return preferenceItems;
    }

    /**
     * All three status helpers follow one pattern: they return the opened string when the
     * permission is held and the prompt to set it otherwise.
     */
    private String getPhonePermissionState() {
        String status;
        if (PermissionUtils.hasPhonePermission()) {
            status = getString(R.string.setting_permission_opened);
        } else {
            status = getString(R.string.setting_set_permission);
        }

        return status;
    }

    private String getSdcardPermissionState() {
        String status;
        if (PermissionUtils.hasStoragePermission()) {
            status = getString(R.string.setting_permission_opened);
        } else {
            status = getString(R.string.setting_set_permission);
        }

        return status;
    }

    private String getCameraPermissionState() {
        String status;
        if (PermissionUtils.hasCameraPermission()) {
            status = getString(R.string.setting_permission_opened);
        } else {
            status = getString(R.string.setting_set_permission);
        }

        return status;
    }

    /**
     * Returning true stops the base class from calling performClick, so list taps never reach the
     * ClickListener set on each row. Every row opens the same settings page.
     */
    @Override
    public boolean interceptItemClick(PreferenceItem preferenceItem) {
        PermissionSettings.openPermissionSettings(this);
        return true;
    }

}
