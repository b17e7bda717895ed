/*
 * Hands URLs the browser should not load itself to other apps through intents. openExternal first
 * tries an app scheme launch, either gated by a prefix whitelist or, when the whitelist is
 * ignored, for any non-http URL. It then falls back to a dial intent for tel URIs and a view
 * intent for one map URL pattern. The whitelist is a static list shared process-wide and replaced
 * through setSchemeWhiteList, which WebViewConfig forwards to.
 */
package com.norveza.browser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

public class ExternalLinkOpener {

    /**
     * Starts with one built-in prefix; matching against it is a case-sensitive startsWith.
     */
    private static final ArrayList<String> schemeWhiteList = new ArrayList<String>();

    static {
        schemeWhiteList.add("alipays://");
    }

    /**
     * Null leaves the list unchanged; a non-null list replaces it, built-in entry included, so an
     * empty list disables whitelist launches entirely.
     */
    public static void setSchemeWhiteList(ArrayList<String> schemeWhiteList) {
        if (schemeWhiteList != null) {
            ExternalLinkOpener.schemeWhiteList.clear();
            ExternalLinkOpener.schemeWhiteList.addAll(schemeWhiteList);
        }
    }

    /**
     * Returns true only if some intent was started. If the scheme launch attempt fails, the URL
     * still goes through the tel and map checks below.
     */
    public static boolean openExternal(Context ct, String url, boolean ignoreSchemeWhiteList) {

        if (tryOpenAppScheme(ct, url, ignoreSchemeWhiteList)) {
            return true;
        }

        boolean result = false;
        Uri uri = Uri.parse(url);

        // Opaque URIs are skipped unless the scheme is tel; for example, "tel:123" is opaque yet
        // still reaches the dial branch.
        if (uri != null && (uri.isHierarchical() || "tel".equalsIgnoreCase(uri.getScheme()))) {
            if ("tel".equalsIgnoreCase(uri.getScheme())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ct.startActivity(intent);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.indexOf("ditu.google") > 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ct.startActivity(intent);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns false for an empty url or null context, so openExternal falls through to its own
     * checks.
     */
    private static boolean tryOpenAppScheme(Context ct, String url, boolean ignoreSchemeWhiteList) {
        if (TextUtils.isEmpty(url) || ct == null) {
            return false;
        }

        if (ignoreSchemeWhiteList) {
            String urlLower = url.toLowerCase();
            // 非http(s)链接直接交给外部处理
            if (!urlLower.startsWith("http") && !urlLower.startsWith("https:")) {
                return launchIntentUri(ct, url);
            } else {
                return false;
            }
        }

        // 只处理白名单中的协议
        for (String prefix : schemeWhiteList) {
            if (url.startsWith(prefix)) {
                return launchIntentUri(ct, url);
            }
        }

        return false;
    }

    /**
     * Parses the string with intent-URI syntax, so both plain scheme URLs and intent: URIs are
     * accepted; a parse or start failure is printed and yields false.
     */
    private static boolean launchIntentUri(Context ct, String uriString) {
        try {
            Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
            // BROWSABLE limits resolution to activities that accept links. NEW_TASK allows
            // starting from a non-Activity context.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clearing component and selector means the intent resolves only by action, data and
            // categories, not to a component named inside the URI.
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            ct.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
