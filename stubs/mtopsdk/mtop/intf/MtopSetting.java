/*
 * Stand-in for mtop's mtopsdk.mtop.intf.MtopSetting: the app key index and version mtop signs with.
 */
package mtopsdk.mtop.intf;

public class MtopSetting {

    static int onlineAppKeyIndex;
    static int dailyAppKeyIndex;
    static String appVersion;

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        onlineAppKeyIndex = onlineIndex;
        dailyAppKeyIndex = dailyIndex;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }
}
