/*
 * Initializes the HMS ads SDK at most once on a background thread and lets callers block until
 * that finishes. It also maps a NativeAd's video presence, first image shape and creative type
 * onto the create type, interaction type, ad style and call-to-action text that the native adn
 * stores in its product. initState moves from 1 to 2 inside the initializer and then to 3. LOCK
 * carries the wait and notify handshake between init and checkInit, so checkInit only returns true
 * after init has run to completion.
 */
package com.elravo.adn.huawei;

import android.content.Context;
import android.os.Build;

import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.nativead.NativeAd;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class HuaWeiHelper {
    public static final int INTERACTION_PLAY = 1;
    public static final int INTERACTION_DETAIL = 2;
    public static final int SDK_CREATE_TYPE_1 = 1;
    public static final int SDK_CREATE_TYPE_2 = 2;
    public static final int SDK_CREATE_TYPE_3 = 3;
    public static final int SDK_CREATE_TYPE_4 = 4;
    public static final int SDK_CREATE_TYPE_5 = 5;
    public static final int SDK_CREATE_TYPE_6 = 6;
    public static final int SDK_CREATE_TYPE_7 = 7;
    public static final int SDK_CREATE_TYPE_8 = 8;
    public static final int SDK_CREATE_TYPE_9 = 9;
    public static final int CREATIVE_TYPE_103 = 103;
    public static final int CREATIVE_TYPE_106 = 106;
    public static final int CREATIVE_TYPE_107 = 107;
    public static final int CREATIVE_TYPE_108 = 108;
    public static final int CREATIVE_TYPE_102 = 102;
    public static final int CREATIVE_TYPE_101 = 101;
    public static final int CREATIVE_TYPE_100 = 100;
    public static final int CREATIVE_TYPE_12 = 12;
    private static final String TAG = "HuaWeiHelper";
    /**
     * Monitor used only for the wait in checkInit and the notifyAll in init; the state itself
     * lives in initState.
     */
    private static final Object LOCK = new Object();
    // 1: not initialized, 2: initializing, 3: initialized, -1: destroyed
    private static volatile AtomicInteger initState = new AtomicInteger(1);

    /**
     * The compareAndSet from 1 to 2 lets only the first caller run HwAds.init. Calls made while
     * state is 2, 3 or -1 return without doing anything, so repeated calls from each adn
     * constructor are harmless.
     */
    public static void init(final Context context) {
        ThreadUtil.execute(2, new Runnable() {
            @Override
            public void run() {
                if (initState.get() == 3) {
                    return;
                }

                if (!initState.compareAndSet(1, 2)) {
                    return;
                }
                HwAds.init(context);
                HwAds.setVideoMuted(true);
                // The state is set to 3 before LOCK is notified, so a woken checkInit reads 3 and
                // returns true.
                initState.set(3);
                synchronized (LOCK) {
                    LOCK.notifyAll();
                }
                LogUtil.log("Noah-Core", "", "", HuaWeiHelper.TAG, "huawei init no use appkey");
            }
        });
    }

    /**
     * Blocks the calling thread for up to 10000 ms unless the state is already 3 or -1. It returns
     * true only if the state is 3 afterwards, so a timeout or a destroyed state gives false. An
     * interrupt is logged and then falls through to the same state check.
     */
    public static boolean checkInit() {
        boolean result = false;
        try {
            synchronized (LOCK) {
                if (!(initState.get() == 3 || initState.get() == -1)) {
                    LOCK.wait(10000);
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt the result still comes from initState, so an init that has
            // already completed still counts.
            LogUtil.logError("Noah-Core", HuaWeiHelper.TAG, e.getLocalizedMessage());
        }
        result = initState.get() == 3;
        return result;
    }

    public static boolean supportHuaWei() {
        // True on API level 17 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isHuaweiBrand() {
        // Matches either brand name without regard to case.
        return "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    public static String getCtaText(Context context, int interactionType) {
        // Interaction types other than 1 and 2 keep this default, so unknown types get the detail
        // text.
        String text = context.getResources().getString(ResUtil.getStringId(context, "huawei_detail"));
        switch (interactionType) {
            case INTERACTION_PLAY:
                text = context.getResources().getString(ResUtil.getStringId(context, "huawei_play"));
                break;
            case INTERACTION_DETAIL:
                text = context.getResources().getString(ResUtil.getStringId(context, "huawei_detail"));
        }
        return text;
    }

    public static int getAdStyle(int creativeType, int interactionType) {
        // An interaction type other than 1 or 2 keeps style 1. For example, play with creative 107
        // gives 4, and detail with creative 7 gives 3.
        int result = 1;
        switch (interactionType) {
            case INTERACTION_PLAY:
                result = getPlayAdStyle(creativeType);
                break;
            case INTERACTION_DETAIL:
                result = getDetailAdStyle(creativeType);
        }
        return result;
    }

    /**
     * Video takes priority over images: an aspect ratio above 1.0 gives 4, and 1.0 or below gives
     * 5. Without video, the first image decides. Creative 106 at 1280x720 gives 1, while 720x1280
     * gives 9; creative 107 gives 2 and creative 108 gives 3. Unlisted creative types, or a null
     * or empty image list, give -1, which reportAdReceive rejects.
     */
    public static int getSdkCreateType(NativeAd nativeAd) {
        int result = -1;
        int creativeType = nativeAd.getCreativeType();
        if (nativeAd.getVideoOperator().hasVideo()) {
            if (nativeAd.getVideo().getAspectRatio() > 1.0f) {
                result = SDK_CREATE_TYPE_4;
            } else {
                result = SDK_CREATE_TYPE_5;
            }
        } else {
            List<Image> images = nativeAd.getImages();
            if (images != null && !images.isEmpty()) {
                Image image = images.get(0);
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                switch (creativeType) {
                    case CREATIVE_TYPE_12:
                    // These labels reuse SDK_CREATE_TYPE constants as creative-type values, so
                    // creative types 2, 3, 4, 6 and 9 are matched here.
                    case SDK_CREATE_TYPE_2:
                    case SDK_CREATE_TYPE_3:
                    case SDK_CREATE_TYPE_4:
                    case SDK_CREATE_TYPE_6:
                    case SDK_CREATE_TYPE_9:
                    case CREATIVE_TYPE_102:
                    case CREATIVE_TYPE_103:
                    case CREATIVE_TYPE_106:
                        result = imageWidth >= imageHeight ? SDK_CREATE_TYPE_1 : SDK_CREATE_TYPE_9;
                        break;
                    case SDK_CREATE_TYPE_7:
                    case CREATIVE_TYPE_107:
                        result = SDK_CREATE_TYPE_2;
                        break;
                    case SDK_CREATE_TYPE_8:
                    case CREATIVE_TYPE_108:
                        result = SDK_CREATE_TYPE_3;
                        break;
                }
            }
        }
        return result;
    }

    public static int getInteractionType(NativeAd nativeAd) {
        // The six listed creative types map to play (1). Every other value maps to detail (2),
        // including 100, 12 and the single-digit types.
        int result = INTERACTION_PLAY;
        int creativeType = nativeAd.getCreativeType();
        switch (creativeType) {
            case CREATIVE_TYPE_106:
            case CREATIVE_TYPE_103:
            case CREATIVE_TYPE_102:
            case CREATIVE_TYPE_108:
            case CREATIVE_TYPE_107:
            case CREATIVE_TYPE_101:
                result = INTERACTION_PLAY;
                break;
            default:
                result = INTERACTION_DETAIL;
        }
        return result;
    }

    private static int getPlayAdStyle(int creativeType) {
        // Only creative 107 gets 4; every other creative type gets 2.
        int result = 2;
        switch (creativeType) {
            case CREATIVE_TYPE_107:
                result = 4;
                break;
            default:
                result = 2;
                break;
        }
        return result;
    }

    private static int getDetailAdStyle(int creativeType) {
        // Only creative type 7 gets 3; every other creative type gets 1.
        int result = 1;
        switch (creativeType) {
            case SDK_CREATE_TYPE_7:
                result = 3;
                break;
            default:
                result = 1;
                break;
        }
        return result;
    }

    public static int getHuaWeiChoicePosition(int adPosition) {
        // Positions 0, 1 and 3 pass through unchanged; every other value, including 2 and
        // negatives, becomes 2.
        int position = 0;
        switch (adPosition) {
            case 0:
                position = 0;
                break;
            case 1:
                position = 1;
                break;
            case 3:
                position = 3;
                break;
            default:
                position = 2;
                break;
        }
        return position;
    }
}
