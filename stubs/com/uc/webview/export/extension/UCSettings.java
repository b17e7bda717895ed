package com.uc.webview.export.extension;

/**
 * Stand-in for the UC WebView SDK's UCSettings (settings only the UC core has).
 */
public class UCSettings {
    private boolean mEnableFastScroller = true;

    public void setEnableFastScroller(boolean enable) {
        mEnableFastScroller = enable;
    }
}
