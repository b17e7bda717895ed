/*
 * Callback for page file picks, answered through a ValueCallback that takes either one Uri or an
 * array.
 */
package com.norveza.browser.listener;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface FileChooserListener {
    void onFileChooser(ValueCallback<Uri> valueCallback, String s);

    void onShowFileChooser(ValueCallback<Uri[]> uriValueCallback);
}
