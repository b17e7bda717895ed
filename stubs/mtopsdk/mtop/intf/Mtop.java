/*
 * Stand-in for mtop's mtopsdk.mtop.intf.Mtop: the gateway instance and its environment (the app's
 * own network code does the requests here).
 */
package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.mtop.domain.EnvModeEnum;

public class Mtop {

    private static Mtop sInstance;
    private EnvModeEnum envMode = EnvModeEnum.ONLINE;

    public static synchronized Mtop instance(Context context) {
        if (sInstance == null) {
            sInstance = new Mtop();
        }
        return sInstance;
    }

    public Mtop switchEnvMode(EnvModeEnum mode) {
        if (mode != null) {
            envMode = mode;
        }
        return this;
    }
}
