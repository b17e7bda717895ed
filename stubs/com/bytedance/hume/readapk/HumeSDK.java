package com.bytedance.hume.readapk;

import android.content.Context;

import com.meituan.android.walle.ChannelReader;

import java.io.File;

import org.json.JSONObject;

/**
 * Stand-in for the Hume channel SDK (not served by a registry): the channel string that the
 * installed APK carries ("channel" in its signing-block channel data, read by the Walle
 * stand-in); null when the APK carries none.
 */
public final class HumeSDK {

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        String raw = apkPath == null ? null : ChannelReader.getRaw(new File(apkPath));
        if (raw == null) {
            return null;
        }
        try {
            return new JSONObject(raw).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }
}
