package com.uc.webview.export;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;

/**
 * Stand-in for the UC WebView SDK's WebChromeClient. WebView hands it the core view's progress,
 * title, console and file chooser events.
 */
public class WebChromeClient {

    /** The UC form of the chooser parameters; the system core's are not handed on. */
    public static abstract class FileChooserParams {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }
}
