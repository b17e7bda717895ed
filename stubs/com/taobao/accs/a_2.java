/*
 * Stand-in for ACCS's client registry (obfuscated as imported): environment, client set-up from a
 * config, and the client of an instance tag.
 */
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static final Map<String, ACCSClient> CLIENTS = new HashMap<>();
    static int environment;

    public static void setEnvironment(Context context, int env) {
        environment = env;
    }

    public static synchronized String a(Context context, AccsClientConfig config) throws AccsException {
        if (config == null || config.appKey == null || config.tag == null) {
            throw new AccsException("config incomplete");
        }
        ACCSClient client = CLIENTS.get(config.tag);
        if (client == null) {
            CLIENTS.put(config.tag, new ACCSClient(context.getApplicationContext(), config));
        }
        return config.tag;
    }

    public static synchronized ACCSClient xK(String tag) throws AccsException {
        ACCSClient client = CLIENTS.get(tag);
        if (client == null) {
            throw new AccsException("no client for " + tag);
        }
        return client;
    }
}
