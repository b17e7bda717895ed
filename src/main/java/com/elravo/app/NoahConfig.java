package com.elravo.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.EngineContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's mediation config: the server config, kept in preferences so a cold start (the
 * splash) has the last fetched slot configs at once.
 */
public class NoahConfig extends ServerConfig {

    private static final String PREFS = "noah_server_config";

    private final SharedPreferences mPrefs;

    public NoahConfig(Context context, EngineContext engineContext) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String slotKey : mPrefs.getAll().keySet()) {
            try {
                super.putJson(slotKey, new JSONObject(mPrefs.getString(slotKey, "{}")));
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public synchronized void updateConfig(JSONObject config) {
        super.updateConfig(config);
        mPrefs.edit().clear().apply();
    }

    @Override
    public synchronized void putJson(String slotKey, JSONObject config) {
        super.putJson(slotKey, config);
        if (config != null && slotKey != null) {
            mPrefs.edit().putString(slotKey, config.toString()).apply();
        }
    }
}
