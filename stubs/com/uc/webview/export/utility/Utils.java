package com.uc.webview.export.utility;

/**
 * Stand-in for the UC WebView SDK's Utils. The system core view draws with the platform's own
 * layers, so the sampler check passes.
 */
public class Utils {
    public static boolean checkSupportSamplerExternalOES() {
        return true;
    }
}
