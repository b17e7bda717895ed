package com.elravo.api;

import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.business.engine.EngineContext;

import org.json.JSONObject;

/**
 * The SDK's debug hooks. Until the debug page's DebugManager is loaded (and installs itself),
 * the hooks change nothing.
 */
public class SdkDebugEnvoy {

    protected static SdkDebugEnvoy sInstance = new SdkDebugEnvoy();

    public static SdkDebugEnvoy getInstance() {
        return sInstance;
    }

    public void init(EngineContext engine) {
    }

    public void hookSlotKey(AdRequestTask adRequestTask) {
    }

    public void hookMockkUrl(AdRequestTask adRequestTask) {
    }

    public void hookMediationData(JSONObject jnsData) {
    }
}
