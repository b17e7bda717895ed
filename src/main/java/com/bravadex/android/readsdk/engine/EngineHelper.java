/*
 * Static access point to the native engine: it hands out the AthenaEngine singleton as a
 * ReadEngine, reports the native library version, and routes the engine's font-path checks to a
 * caller-supplied FontValidator.
 */
package com.bravadex.android.readsdk.engine;

import com.bravadex.android.readsdk.api.FontValidator;
import com.bravadex.athena.Athena;
import com.bravadex.athena.FontFilter;

public class EngineHelper {

    static ReadEngine getEngine() {
        return AthenaEngine.getInstance();
    }

    public static String getVersion() {
        return Athena.athGetVersion();
    }

    public static void registerPathFilter(final FontValidator fontValidator) {
        FontFilter.setChecker(new FontFilter.Checker() {
            @Override
            public boolean isValidFont(String path) {
                return fontValidator.isValidFont(path);
            }
        });
    }
}
