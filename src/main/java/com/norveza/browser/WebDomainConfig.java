/*
 * Holds process-wide static web domain settings. These are an in-memory map from a domain to its
 * "-pre" counterpart, seeded when the class loads and changeable through changeValue, and a
 * personal key and domain stored in the "file_personal_domain" shared preferences file. It also
 * keeps a flag recording whether the domain setup was changed.
 */
package com.norveza.browser;

import com.bravadex.android.utils.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

public class WebDomainConfig {

    private static final String FILE_PERSONAL_DOMAIN = "file_personal_domain";

    private static final String KEY_PERSONAL_KEY = "key_personal_key";

    private static final String KEY_PERSONAL_DOMAIN = "key_personal_domain";

    /**
     * getWebDomainMap returns this same HashMap, so edits made through it or through changeValue
     * are seen by every caller, with no synchronization.
     */
    private static Map<String, String> webDomainMap = new HashMap<String, String>();

    private static boolean sIsWebDomainChange = false;

    static {
        webDomainMap.put("web-a.demo.example", "web-a-pre.demo.example");
        webDomainMap.put("web-b.demo.example", "web-b-pre.test.example");
        // Three keys, web-c.dev, web-d and web-c, all map to the same value,
        // web-d-pre.demo.example.
        webDomainMap.put("web-c.dev.example", "web-d-pre.demo.example");
        webDomainMap.put("web-d.demo.example", "web-d-pre.demo.example");
        webDomainMap.put("web-c.demo.example", "web-d-pre.demo.example");
    }

    public static String getPersonKey() {
        // Returns "" when no key has been stored.
        return SharedPrefsUtils.getString2(FILE_PERSONAL_DOMAIN, KEY_PERSONAL_KEY, "");
    }

    public static void setPersonKey(String key) {
        SharedPrefsUtils.putString(FILE_PERSONAL_DOMAIN, KEY_PERSONAL_KEY, key);
    }

    public static String getPersonDomain() {
        return SharedPrefsUtils.getString2(FILE_PERSONAL_DOMAIN, KEY_PERSONAL_DOMAIN, "");
    }

    public static void setPersonDomain(String domain) {
        SharedPrefsUtils.putString(FILE_PERSONAL_DOMAIN, KEY_PERSONAL_DOMAIN, domain);
    }

    public static void changeValue(String key, String value) {
        webDomainMap.put(key, value);
    }

    public static Map<String, String> getWebDomainMap() {
        return webDomainMap;
    }

    public static Boolean isWebDomainChange() {
        // The primitive flag is autoboxed, so this never returns null.
        return sIsWebDomainChange;
    }

    public static void setWebDomainChange(boolean change) {
        sIsWebDomainChange = change;
    }
}
