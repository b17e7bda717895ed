// Stand-in for the MMA (China Mobile Marketing Association) tracking SDK, which no registry serves; the
// ad reporting it does is not rebuilt. Only the members that this project calls.
package cn.com.mma.mobile.tracking.api;

import android.content.Context;

public class Countly {
    private static final Countly INSTANCE = new Countly();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
    }

    public void onClick(String url) {
    }

    public void onExpose(String url) {
    }
}
