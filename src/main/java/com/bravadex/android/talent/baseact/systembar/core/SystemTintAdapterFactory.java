/*
 * Picks the tint adapter in order: the WindowInsets one when the 21 check passes, else the KitKat
 * one when the 19 check passes, else BeforeKitKatSystemTintAdapter.
 */
package com.bravadex.android.talent.baseact.systembar.core;

import com.bravadex.android.utils.AndroidVersion;

public class SystemTintAdapterFactory {

    public static BaseSystemTintAdapter createSystemTintAdapter() {
        if (AndroidVersion.isSdkAtLeast21()) {
            return new LollipopSystemTintAdapter();
        } else if (AndroidVersion.isSdkAtLeast19()) {
            return new KitKatSystemTintAdapter();
        } else {
            return new BeforeKitKatSystemTintAdapter();
        }
    }
}
