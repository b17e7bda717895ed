// Stand-in for the Huawei ads SDK (HMS), which no registry serves; ads are not rebuilt. Only the members
// that this project calls: a load answers "no fill" through the listener, on the main thread.
package com.huawei.hms.ads;

public class AdParam {
    /** The code this stand-in answers a load with: no ad to show. */
    public static final int NO_FILL = 3;

    public static void post(Runnable r) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(r);
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
