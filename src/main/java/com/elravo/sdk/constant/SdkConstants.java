/*
 * Holds the SDK's shared constants: groups of int codes declared inside annotation types, ad
 * network display names, ad source ids, ad type codes and a day length in milliseconds. The one
 * method, isSourceMatch, links the ad type codes at the bottom with the ChannelKind group by
 * naming which channel value each type accepts. Several groups reuse the same small numbers, so a
 * value only has meaning together with the group it came from.
 */
package com.elravo.sdk.constant;

/**
 * SDK 常量类
 */
public final class SdkConstants {

    /**
     * Members of an annotation type are implicitly public static final, so each group here serves
     * as a namespace of compile-time int constants.
     */
    public @interface SizeKind {
        int sizeOne = 1;
        int sizeTwo = 2;
        int sizeThree = 3;
        int sizeFour = 4;
    }

    public @interface KindType {
        int levelOne = 1;
        int levelTwo = 2;
        int levelThree = 3;
    }

    /**
     * typeOne to typeSix are each accepted by exactly one branch of isSourceMatch, while typeMax
     * is accepted by every branch that has a case.
     */
    public @interface ChannelKind {
        int typeOne = 1;
        int typeTwo = 2;
        int typeThree = 3;
        int typeFour = 4;
        int typeFive = 5;
        int typeSix = 6;
        int typeMax = 100;
    }

    public @interface EventKind {
        int kindOne = 1;
        int kindTwo = 2;
        int kindThree = 3;
        int kindFour = 4;
        int kindFive = 5;
        int kindSix = 6;
        int kindSeven = 7;
        int kindNine = 9;
        int kindMax = 100;
    }

    /**
     * errorTimeout through errorLimit run consecutively from errorBase + 1 to errorBase + 10; the
     * kind values after them form a separate small range inside the same type.
     */
    public @interface ErrorCode {
        int errorBase = 10000;
        int errorTimeout = 10001;
        int errorNoFill = 10002;
        int errorCancelled = 10003;
        int errorParse = 10004;
        int errorAuth = 10005;
        int errorQuota = 10006;
        int errorBlocked = 10007;
        int errorServer = 10008;
        int errorClient = 10009;
        int errorLimit = 10010;
        int kindOne = 1;
        int kindTwo = 2;
        int kindThree = 3;
        int kindFour = 4;
        int kindFive = 5;
        int kindSix = 6;
        int kindSeven = 7;
        int kindEight = 8;
        int kindNine = 9;
        int kindTen = 10;
        int kindEleven = 11;
    }

    /**
     * CodeKind, FlagKind, StateKind, ResultKind and StatusKind each use -1 for their unknown,
     * failed or unset value, while 0 is an ordinary member in FlagKind, StateKind and StatusKind.
     */
    public @interface CodeKind {
        int codeUnknown = -1;
        int codeOne = 1;
        int codeTwo = 2;
        int codeThree = 3;
        int codeFour = 4;
    }

    public @interface FlagKind {
        int flagActive = 1;

        int flagInactive = 0;

        int flagFailed = -1;
    }

    public @interface StateKind {
        int stateUnknown = -1;

        int stateStarted = 1;

        int stateEnded = 2;

        int stateIdle = 0;
    }

    public @interface ResultKind {
        int resultUnknown = -1;

        int resultPrimary = 1;

        int resultSecondary = 2;

        int resultTertiary = 3;
    }

    public @interface ToggleKind {
        int disabled = 0;

        int enabled =              1 ;
    }

    public @interface RoleKind {
        int roleOne = 1;

        int roleTwo = 2;

        int roleThree = 3;
    }

    public @interface LevelKind {
        int levelOne = 1;

        int levelTwo = 2;

        int levelThree = 3;

        int levelFour = 4;
    }

    public @interface StatusKind {
        int statusUnset = -1;

        int statusOff = 0;
    }

    public @interface ModeKind {
        int modeNone = 0;

        int modeFirst = 1;

        int modeSecond = 2;
    }

    /**
     * Display names in mixed case; AdSource keeps lowercase string ids for a few of the same
     * networks.
     */
    public static final class AdNetworkName {

        public static final String intowowName = "Intowow";
        public static final String facebookName = "Facebook";
        public static final String admobName = "Admob";
        public static final String ucAdsName = "UCAds";

        public static final String adcolonyName = "Adcolony";
        public static final String applovinName = "Applovin";
        public static final String tapjoyName   = "Tapjoy";

        public static final String ironSourceName = "IronSource";
        public static final String vungleName = "Vungle";
        public static final String starappName = "Starapp";

        public static final String unityName  = "Unity";
        public static final String pangolinName = "Pangolin";
        public static final String tencentName = "Tencent";
        public static final String huichuanName = "Huichuan";

        public static final String hongshunName = "Hongshun";
        public static final String pxName = "Px";
        public static final String kaijiaName = "KaiJia";
        public static final String baiduName = "Baidu";
        public static final String kuaishouName = "KuaiShou";
        public static final String alimamaName = "Alimama";

        public static final String huaweiName = "HuaWei";
        public static final String dianguanName = "DianGuan";
    }

    public static final class AdSource {

        public static final int sourceOne = 1;
        /**
         * Written in hex but equal to sourceOne, so the two cannot be told apart by value.
         */
        public static final int sourceOneAlt = 0x001;

        public static final int sourceTwo = 2;
        public static final String facebookSource = "facebook";

        public static final int sourceThree = 3;
        public static final String admobSource = "admob";

        public static final int sourceFourteen = 14;
        public static final int sourceTwoOhThree = 203;
        public static final int sourceTwoOhFour  = 204;
        public static final int sourceTwoOhFive  = 205;

        public static final int sourceFive = 5;
        public static final String intowowSource = "intowow";

        public static final int sourceSix = 6;
        public static final String unionSource = "union";

        public static final int sourceTwoOhSix = 206;
        public static final int sourceTwoOhSeven = 207;
        public static final int sourceTwoOhEight = 208;

        public static final int sourceEight = 8;
        public static final int sourceEightOhSix =   806;

        public static final int sourceEightOhSeven = 807;

        public static final int sourceEightOhEight = 808;

        public static final int sourceThousand = 1000;
    }

    /**
     * Returns true when sourceKind is the ChannelKind value paired with adType or
     * ChannelKind.typeMax; e.g. sourceKind 2 with typeRewardVideo (3) gives true, sourceKind 1
     * with it gives false, and an adType without a case, such as typeInsert (8), gives false even
     * for typeMax.
     */
    public static boolean isSourceMatch(int sourceKind, int adType) {
        switch (adType) {
            // Case labels must be distinct constants, which holds because the listed types are 1,
            // 2, 3, 4, 5, 6, 7 and 9.
            case SdkConstants.typeBanner:
                return sourceKind == ChannelKind.typeOne || sourceKind == ChannelKind.typeMax;
            // Interstitial, reward video and native all share ChannelKind.typeTwo.
            case SdkConstants.typeInterstitial:
            case SdkConstants.typeRewardVideo:
            case SdkConstants.typeNative:
                return sourceKind == ChannelKind.typeTwo || sourceKind == ChannelKind.typeMax;
            case SdkConstants.typeSplash:
                return sourceKind == ChannelKind.typeThree || sourceKind == ChannelKind.typeMax;
            case SdkConstants.typeFeed:
                return sourceKind == ChannelKind.typeFour || sourceKind == ChannelKind.typeMax;
            case SdkConstants.typeDrawFeed:
                return sourceKind == ChannelKind.typeFive || sourceKind == ChannelKind.typeMax;
            case SdkConstants.typeAppWall:
                return sourceKind == ChannelKind.typeSix || sourceKind == ChannelKind.typeMax;

            default:
                return false;
        }
    }

    public static class Time {
        /**
         * The last factor is long, so 86,400 is widened before multiplying by 1000, giving
         * 86,400,000.
         */
        public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    }

    /**
     * typeDefault and typeBanner are both 1, so isSourceMatch treats the default type as a banner.
     */
    public final static int typeDefault = SizeKind.sizeOne;

    public final static int typeBanner = SizeKind.sizeOne;

    /**
     * Still a live case label in isSourceMatch despite the deprecation.
     */
    @Deprecated
    public final static int typeInterstitial = SizeKind.sizeTwo;

    public final static int typeRewardVideo = SizeKind.sizeThree;

    public final static int typeNative = SizeKind.sizeFour;

    public final static int typeSplash = 5;

    public final static int typeFeed = 6;

    public final static int typeDrawFeed = 7;

    public final static int typeInsert = 8;

    public final static int typeAppWall = 9;

    public final static int typeCustom = 10;

    public final static int typeExpress = 11;

    /**
     * Express codes occupy 21 to 24 and native codes 31 to 40; none has a case in isSourceMatch,
     * so they match no source.
     */
    public final static int typeBannerExpress = 21;

    public final static int typeInterstitialExpress = 22;

    public final static int typeRewardExpress = 23;

    public final static int typeSplashExpress = 24;

    public final static int typeNativeDraw = 31;

    public final static int typeNativeVideo = 32;

    public final static int typeNativeFeed = 33;

    public final static int typeNativeBanner = 34;

    public final static int typeNativeSplash = 35;

    public final static int typeNativeInsert = 36;

    public final static int typeNativeExpress = 37;

    public final static int typeNativeReward = 38;

    public final static int typeNativeInterstitial = 39;

    public final static int typeNativeCustom = 40;

    /**
     * 0 falls to the default branch of isSourceMatch and matches nothing.
     */
    public final static int typeUnknown = 0;
}
