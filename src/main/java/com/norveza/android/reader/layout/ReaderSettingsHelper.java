/*
 * Turns on full screen in reader settings, but only while the latest book info reports that
 * all-scroll is supported.
 */
package com.norveza.android.reader.layout;

import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.settings.ReaderSettings;

public class ReaderSettingsHelper {

    private ReadyFlag readyFlag = new ReadyFlag();

    public void updateFromBookInfo(ReadBookInfo readBookInfo) {
        // Each call overwrites the readiness, so a later book without all-scroll support turns the
        // override off.
        readyFlag.setReady(readBookInfo.isAllScrollSupported());
    }

    public void applyOnce(ReaderSettings settings) {
        // Checked on every call while ready, and nothing clears the flag after settings are
        // applied.
        if (!readyFlag.isReady()) {
            return;
        }
        applyIfNeeded(settings);
    }

    private void applyIfNeeded(ReaderSettings settings) {
        if (settings.isFullScreen()) {
            return;
        }
        settings.setFullScreen(true, false);
    }
}
