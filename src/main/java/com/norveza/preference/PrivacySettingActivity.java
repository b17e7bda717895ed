/*
 * Shows a settings list with one row per runtime permission (phone, storage, camera) plus a
 * privacy-statement row, each permission row's right-hand text showing whether that permission is
 * currently granted. buildPreferenceItems creates the rows and keeps the permission rows in
 * fields. onResume re-reads each permission status into those rows, so a change made on the system
 * settings screen shows up on return. Every row sends its click to intercept, which opens either
 * the privacy page or this app's system detail settings.
 */
package com.norveza.preference;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.talent.permission.PermissionUtils;
import com.bravadex.android.utils.permission.StorageChecker;
import com.norveza.controller.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私声明、权限设置
 */
public class PrivacySettingActivity extends PreferenceActivity implements Preference.ValueGuard, Preference.InterceptListener {
    /**
     * Row keys; intercept compares only against PRIVACY_PREFERENCE_KEY, so every other key falls
     * through to the system settings jump.
     */
    private static final String PHONE_PREFERENCE_KEY = "permission_phone";
    private static final String SDCARD_PREFERENCE_KEY = "permission_sdcard";
    private static final String CAMERA_PREFERENCE_KEY = "permission_camera";
    private static final String PRIVACY_PREFERENCE_KEY = "privacy_protocol_preference";

    /**
     * Stays null on devices above Android P (API 28), because buildPreferenceItems creates the
     * phone row only up to that level; onResume checks it for null.
     */
    private Preference phonePermissionPref;
    private Preference sdcardPermissionPref;
    private Preference cameraPermissionPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleSupportFont();
        setTitle(getString(R.string.setting_privacy));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (phonePermissionPref != null) {
            phonePermissionPref.setRightText(getPhonePermissionStatus());
        }
        // Unlike the phone row, the storage and camera rows are built on every SDK level, so they
        // are used here without a null check; this relies on buildPreferenceItems having run
        // before onResume.
        sdcardPermissionPref.setRightText(getSdcardPermissionStatus());
        cameraPermissionPref.setRightText(getCameraPermissionStatus());
    }

    @Override
    protected List<Preference> buildPreferenceItems() {
        final List<Preference> preferences = new ArrayList<>();
        // Equal-or-below P: for example SDK 28 gets the phone row, while SDK 29 gets only the
        // storage, camera and privacy rows.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // 读取手机状态和身份权限
            phonePermissionPref = new Preference(this, PHONE_PREFERENCE_KEY)
                    .setInterceptListener(this)
                    .setTitle(getString(R.string.setting_allow_phone_permission))
                    .setSummary(getString(R.string.setting_phone_permission_introduce))
                    .setRightText(getPhonePermissionStatus()).setArrowVisible(true).setDividerVisible(true);
            preferences.add(phonePermissionPref);
        }
        // 存储卡权限
        sdcardPermissionPref = new Preference(this, SDCARD_PREFERENCE_KEY)
                .setInterceptListener(this)
                .setTitle(getString(R.string.setting_allow_sdcard_permission))
                .setSummary(getString(R.string.setting_sdcard_permission_introduce))
                .setRightText(getSdcardPermissionStatus()).setArrowVisible(true).setDividerVisible(true);
        preferences.add(sdcardPermissionPref);
        cameraPermissionPref = new Preference(this, CAMERA_PREFERENCE_KEY)
                .setInterceptListener(this)
                .setTitle(getString(R.string.setting_allow_camera_permission))
                .setSummary(getString(R.string.setting_camera_permission_introduce))
                .setRightText(getCameraPermissionStatus()).setArrowVisible(true).setDividerVisible(true);
        preferences.add(cameraPermissionPref);
        // 隐私保护
        Preference mPrivacyPref = new Preference(this, PRIVACY_PREFERENCE_KEY)
                .setInterceptListener(this)
                .setTitle(getString(R.string.setting_privacy_go_to_privacy_protocol))
                .setSummary(getString(R.string.setting_privacy_go_to_privacy_protocol_summary))
                .setRightText(getString(R.string.setting_set_permission))
                .setArrowVisible(true).setDividerVisible(true);
        // The privacy row's right text is the fixed set-permission label; no status lookup applies
        // to it, and onResume does not refresh it.
        preferences.add(mPrivacyPref);
        return preferences;
    }

    /**
     * Maps the granted check to one of two labels: the opened label when granted, otherwise the
     * set-permission label; the storage and camera variants below follow the same pattern.
     */
    private String getPhonePermissionStatus() {
        if (StorageChecker.checkPhonePermissions()) {
            return getString(R.string.setting_permission_opened);
        } else {
            return getString(R.string.setting_set_permission);
        }
    }

    private String getSdcardPermissionStatus() {
        if (StorageChecker.checkStoragePermissions()) {
            return getString(R.string.setting_permission_opened);
        } else {
            return getString(R.string.setting_set_permission);
        }
    }

    private String getCameraPermissionStatus() {
        if (StorageChecker.checkCameraPermission()) {
            return getString(R.string.setting_permission_opened);
        } else {
            return getString(R.string.setting_set_permission);
        }
    }

    @Override
    public boolean intercept(Preference item) {
        if (TextUtils.equals(item.getKey(), PRIVACY_PREFERENCE_KEY)) {
            // 隐私声明
            PersonalizedRecomActivity.launch(this, true);
        } else {
            PermissionUtils.jumpApplicaiontDetailsSettings(this);
        }
        return true;
    }

}
