package android.taobao.windvane.config;

/**
 * Stand-in for WindVane's environment enum.
 */
public enum EnvEnum {
    ONLINE, PRE, DAILY
}
