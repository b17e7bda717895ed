/*
 * A lazily created, double-checked singleton holding a UI type flag. The field starts at 1, but
 * the only constructor sets it to 2 and logs it, so every instance reports type two and isTypeOne
 * is false.
 */
package com.norveza;

import com.bravadex.android.utils.LogUtils;

public class UiTypeConfig {

    /**
     * volatile lets the unsynchronised first null check see a fully constructed instance.
     */
    private volatile static UiTypeConfig uiTypeConfig;

    private int uiType = 1;

    private UiTypeConfig() {
        uiType = 2;
        LogUtils.d("MegaboxConfig", "UiType=" + uiType);
    }

    public static UiTypeConfig getInstance() {
        if (uiTypeConfig == null) {
            synchronized (UiTypeConfig.class) {
                if (uiTypeConfig == null) {
                    uiTypeConfig = new UiTypeConfig();
                }
            }
        }
        return uiTypeConfig;
    }

    public boolean isTypeTwo() {
        return uiType == 2;
    }

    public boolean isTypeOne() {
        return uiType == 1;
    }
}
