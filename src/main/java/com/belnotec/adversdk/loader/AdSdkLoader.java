package com.belnotec.adversdk.loader;

import android.content.Context;
import android.util.SparseArray;

import com.bravadex.android.ad.AdSDKInterface;
import com.bravadex.android.ad.controller.IAdController;

/**
 * Loads the ad source of an ad source key: its SDK class (AdSDKInterface), told its key, and a
 * new controller of the class the SDK names. The callback hears the source's tag with the
 * controller, or why there is none.
 */
public class AdSdkLoader {

    public static final int ERROR_UNSUPPORTED = -1;
    public static final int ERROR_LOAD_FAILED = -2;

    /** The SDK class of each source key that this app ships: Pangolin, the own API and GDT. */
    private static final SparseArray<String> SDK_CLASSES = new SparseArray<>();

    static {
        SDK_CLASSES.put(2, "com.bravadex.android.ad.tt.AdTTSDK");
        SDK_CLASSES.put(3, "com.bravadex.android.ad.api.AdAPISDK");
        SDK_CLASSES.put(5, "com.bravadex.android.ad.gdt.AdGDTSDK");
    }

    public static void load(int adSourceKey, String tag, Context context, AdInstallCallback callback) {
        String className = SDK_CLASSES.get(adSourceKey);
        if (className == null) {
            callback.installFailed(tag, ERROR_UNSUPPORTED, "unsupported ad source " + adSourceKey);
            return;
        }
        IAdController controller;
        try {
            AdSDKInterface sdk = (AdSDKInterface) Class.forName(className).newInstance();
            sdk.setAdSourceKey(adSourceKey);
            controller = sdk.getAdControllerClass().newInstance();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            callback.installFailed(tag, ERROR_LOAD_FAILED, String.valueOf(e));
            return;
        }
        callback.installSucceed(tag, controller);
    }
}
