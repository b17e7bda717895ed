/*
 * Stand-in for the network SDK's anetwork.channel.http.NetworkSdkSetting: its set-up (the app's
 * own network code does the requests here).
 */
package anetwork.channel.http;

import android.content.Context;

public class NetworkSdkSetting {

    private static Context sContext;

    public static synchronized void init(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }
}
