package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.d;

/**
 * Stand-in for WindVane's SDK entry (obfuscated name kept): keeps the log switch, the environment
 * and the configuration the app hands it.
 */
public class b_2 {
    private static boolean sOpenLog;
    private static EnvEnum sEnv = EnvEnum.ONLINE;
    private static d sConfig;
    private static Context sContext;

    public static void o(boolean openLog) {
        sOpenLog = openLog;
    }

    public static void a(EnvEnum env) {
        sEnv = env;
    }

    public static void a(Context context, d config) {
        sContext = context.getApplicationContext();
        sConfig = config;
    }

    public static d getConfig() {
        return sConfig;
    }
}
