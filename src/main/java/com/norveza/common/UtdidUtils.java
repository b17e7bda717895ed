/*
 * Reads the device UTDID from the UT SDK and keeps the real value in originUtdid. It returns that
 * value, or the mock value instead when MockConfigLoader has a "utdid" key.
 */
package com.norveza.common;

import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppContextHolder;
import com.ut.device.UTDevice;

public class UtdidUtils {
    private static String originUtdid = "";

    public static String getOriginUtdid() {
        return originUtdid;
    }

    public static String loadUtdid() {
        String utdid = "";
        try {
            utdid = UTDevice.getUtdid(
                    AppContextHolder.getApplication());
            // Set before the mock override, so getOriginUtdid keeps the SDK value. If getUtdid
            // throws, the previous value stays and the method returns empty.
            originUtdid = utdid;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e("UTDIDUtils", "utdid exception:" + utdid);
            return "";
        }

        if (MockConfigLoader.hasMockKey("utdid")) {
            utdid = MockConfigLoader.getMockUtdid();
        }

        AppLog.d("UTDIDUtils", "UTDID :  " + utdid);
        return utdid;
    }
}
