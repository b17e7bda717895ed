/*
 * Stand-in for the Alipay SDK's EnvUtils (com.alipay.sdk): only keeps which environment was chosen.
 */
package com.alipay.sdk.app;

public class EnvUtils {

    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    private static EnvEnum sEnv = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum env) {
        sEnv = env;
    }

    public static boolean isSandBox() {
        return sEnv == EnvEnum.SANDBOX;
    }
}
