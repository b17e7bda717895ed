package com.uc.webview.export.extension;

/**
 * Stand-in for the UC WebView SDK's UCExtension. The system core used here has none, so
 * WebView.getUCExtension() answers null.
 */
public class UCExtension {
    private final UCSettings mSettings = new UCSettings();

    public UCSettings getUCSettings() {
        return mSettings;
    }
}
