/*
 * Parses a deploy instruction from a JSON string into an upgrade or rollback message and exposes
 * its fields through getters. The constructor reads the other fields only when "magic" equals
 * MAGIC_HARDCODE. A parse failure, an empty receiver string or an unknown action forces magic to
 * -2, so valid() is the check callers need before using the other fields. toString gives a
 * readable dump of a valid message and an empty string otherwise.
 */
package com.uc.tinker.upgrade;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeDeployMsg implements Serializable {
    /**
     * The only magic value valid() accepts.
     */
    private static final int MAGIC_HARDCODE = 2;

    public static final String ACTION_UPDATE = "upgrade";
    public static final String ACTION_ROLLBACK = "rollback";
    public static final String ROLLBACK_BASE = "base";
    private static final String TAG = "deploy";

    private int magic;
    private String action;
    private boolean wifiOnly = false;
    private HashMap<String, String> extendParams = new HashMap<>();
    private List<String> receivers = new ArrayList<>();
    private String rollback;

    private static final String MAGIC = "magic";
    private static final String ACTION = "action";
    private static final String RECEIVERS = "receivers";
    private static final String EXTEND_PARAMS = "extend_params";
    private static final String WIFI_ONLY = "wifi_only";

    public UpgradeDeployMsg() {}

    /**
     * A missing required key makes getInt, getString or getJSONObject throw JSONException, which
     * the catch turns into an invalid message. A magic other than 2 is kept as read, also fails
     * valid(), and leaves every other field at its default.
     */
    public UpgradeDeployMsg(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            magic = jsonObject.getInt(MAGIC);
            if (MAGIC_HARDCODE == magic) {
                // parse
                action = jsonObject.getString(ACTION);
                String strRecivers = jsonObject.getString(RECEIVERS);
                if (TextUtils.isEmpty(strRecivers)) {
                    magic = -2;
                    return;
                }
                // Example: "a,b" gives [a, b], and split drops trailing empty pieces, so "a,"
                // gives [a]; the list from Arrays.asList is fixed-size.
                receivers = Arrays.asList(strRecivers.split(","));

                if (TextUtils.equals(ACTION_UPDATE, action)) {
                    // upgrade
                    JSONObject update = jsonObject.getJSONObject(ACTION_UPDATE);
                    wifiOnly = update.getBoolean(WIFI_ONLY);
                    if (update.has(EXTEND_PARAMS)) {
                        JSONObject params = update.getJSONObject(EXTEND_PARAMS);
                        Iterator<String> iterator = params.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            extendParams.put(key, params.getString(key));
                        }
                    }
                } else if (TextUtils.equals(ACTION_ROLLBACK, action)) {
                    // rollback
                    rollback = jsonObject.getString(ACTION_ROLLBACK);
                } else {
                    // not support action.
                    magic = -2;
                    return;
                }
            }
        } catch (JSONException e) {
            // Fields set before the failure, such as action or receivers, keep their values, but
            // valid() now returns false.
            magic = -2;
            Log.e(TAG, "parse protocol json exception.", e);
        }
    }

    public boolean valid() {
        if (MAGIC_HARDCODE == magic) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // For an action that is neither upgrade nor rollback this branch is not reached, since
        // such a message was marked invalid during parsing.
        if (valid()) {
            StringBuilder builder = new StringBuilder();
            builder.append(MAGIC).append(":").append(magic).append("\n");
            builder.append(RECEIVERS).append(":").append(receivers).append("\n");
            builder.append(ACTION).append(":").append(action).append("\n");
            if (ACTION_UPDATE.equals(action)) {
                builder.append(WIFI_ONLY).append(":").append(wifiOnly).append("\n");
                builder.append(EXTEND_PARAMS).append(":").append(extendParams.toString());
            } else if (ACTION_ROLLBACK.equals(action)) {
                builder.append(ACTION_ROLLBACK).append(":").append(rollback);
            }
            return builder.toString();
        } else {
            return "";
        }
    }

    public String getAction() {
        return action;
    }

    public boolean wifiOnly() {
        return wifiOnly;
    }

    public HashMap<String, String> getExtendParams() {
        return extendParams;
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public String getRollback() {
        return rollback;
    }

    public int getMagic() {
        return magic;
    }
}
