/*
 * Turns patch-upgrade lifecycle callbacks into statistics events sent through
 * PlatformInnerAPI.statSdk. The action string (trig, request, download, patch or load) names the
 * stage, and a numeric ev_id names the outcome. Every event carries the child_ver and dv values
 * stored by init plus the device's total memory, and some events add an error code or message.
 * Public helpers send a given id directly. Package-private translators such as patchCheckFail or
 * loadException map Tinker's negative codes, file types, costs and exception messages onto those
 * ids, and the wrappers in this package call some of them from their callbacks.
 */
package com.uc.tinker.upgrade.repoter;

import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.platform.base.PlatformInnerAPI;
import com.uc.platform.base.service.stat.StatMapBuilder;
import com.uc.tinker.upgrade.util.Utils;
import com.uc.util.base.device.MemoryUtil;

public class EventReporter {
    private static final String TAG = "Tinker." + EventReporter.class.getSimpleName();

    /**
     * Passed as the first argument of every statSdk call, so all events from this class share it;
     * the stage is carried by the action argument instead.
     */
    private static final String EV_CT_TINKER_UPGRADE = "sdk_tinker_upgrade";

    /**
     * Written only by init and read by all three report methods, so events sent before init carry
     * these initial values.
     */
    private static String sChildVer = "";
    private static String sDv = "";

    /**
     * Keys of the stat map: every report sets child_ver, dv, ram and ev_id, and err_code or
     * err_msg is added only by the matching overload.
     */
    private static final String CHILD_VER = "child_ver";
    private static final String DV = "dv";
    private static final String RAM = "ram";
    private static final String EV_ID = "ev_id";
    private static final String ERROR_CODE = "err_code";
    private static final String ERROR_MESSAGE = "err_msg";

    /**
     * Call before any reporting so events carry real values; a later call replaces both values for
     * every event sent afterwards, and neither argument is checked for null or empty.
     */
    public static void init(String childVer, String dv) {
        sChildVer = childVer;
        sDv = dv;
    }

    /**
     * Base sender: ram is read from MemoryUtil.getTotalMemory on each call rather than cached, and
     * evId is sent as its decimal string, so id 450 travels as "450". The empty second argument
     * and the true flag are the same in all three overloads.
     */
    private static void report(String eventAction, int evId) {
        StatMapBuilder builder = StatMapBuilder.newInstance()
                .put(CHILD_VER, sChildVer)
                .put(DV, sDv)
                .put(RAM, String.valueOf(MemoryUtil.getTotalMemory()))
                .put(EV_ID, String.valueOf(evId));
        TinkerLog.i(TAG, "report eventAction=" + eventAction + ", evId=" + evId);
        PlatformInnerAPI.statSdk(EV_CT_TINKER_UPGRADE, "", eventAction, true, builder);
    }

    /**
     * Adds err_code as a decimal string on top of the base fields; only requestFail and
     * downloadFail reach this overload, so a code such as -1 is sent as "-1".
     */
    private static void report(String eventAction, int evId, int errorCode) {
        StatMapBuilder builder = StatMapBuilder.newInstance()
                .put(CHILD_VER, sChildVer)
                .put(DV, sDv)
                .put(RAM, String.valueOf(MemoryUtil.getTotalMemory()))
                .put(EV_ID, String.valueOf(evId))
                .put(ERROR_CODE, String.valueOf(errorCode));
        TinkerLog.i(TAG, "report eventAction=" + eventAction + ", evId=" + evId + ", errCode=" + errorCode);
        PlatformInnerAPI.statSdk(EV_CT_TINKER_UPGRADE, "", eventAction, true, builder);
    }

    /**
     * Adds err_msg as given on top of the base fields; only the translators below call it, each
     * with a message built from Utils.getExceptionCauseString, and the log line repeats the full
     * text.
     */
    private static void reportMsg(String eventAction, int evId, String errorMsg) {
        StatMapBuilder builder = StatMapBuilder.newInstance()
                .put(CHILD_VER, sChildVer)
                .put(DV, sDv)
                .put(RAM, String.valueOf(MemoryUtil.getTotalMemory()))
                .put(EV_ID, String.valueOf(evId))
                .put(ERROR_MESSAGE, errorMsg);
        TinkerLog.i(TAG, "report eventAction=" + eventAction + ", evId=" + evId + ", msg=" + errorMsg);
        PlatformInnerAPI.statSdk(EV_CT_TINKER_UPGRADE, "", eventAction, true, builder);
    }

    /// trig action
    public static final String        TRIG                        = "trig";
    /**
     * Each action's ids share a hundreds digit: 1xx trig, 2xx request, 3xx download, 4xx patch and
     * 5xx load, so new ids belong in their action's range.
     */
    public static final int           TRIG_BOOT_UP                = 100;
    public static final int           TRIG_CMS                    = 101;
    public static final int           TRIG_PUSH                   = 102;
    public static final int           TRIG_POLL                   = 103;
    public static final int           TRIG_AUTO_ASSET             = 104;
    public static final int           TRIG_FAST_ASSET             = 105;
    public static final int           TRIG_URL                    = 106;

    /// request action
    public static final String        REQUEST                     = "request";
    /**
     * Request outcomes, sent through request or, with an error code, requestFail; neither method
     * checks that the id belongs to this range.
     */
    public static final int           REQUEST_START               = 200;
    public static final int           REQUEST_RESPONSE_HAS_VERSION = 201;
    public static final int           REQUEST_RESPONSE_NO_VERSION = 202;
    public static final int           REQUEST_RESPONSE_ROLLBACK   = 203;
    public static final int           REQUEST_RESPONSE_CUT_PEAK   = 204;
    public static final int           REQUEST_RESPONSE_FAIL       = 205;

    /// download action
    public static final String        DOWNLOAD                    = "download";
    /**
     * Download outcomes for download and for downloadFail, which adds err_code.
     */
    public static final int           DOWNLOAD_START              = 300;
    public static final int           DOWNLOAD_SUCCESS            = 301;
    public static final int           DOWNLOAD_FAIL               = 302;

    /// patch action
    public static final String        PATCH                       = "patch";

    // querying if patch can try
    public static final int           PATCH_TRY_CHECK_OK          = 400;
    /**
     * 401 to 411 are chosen by patchReceiveFailed from negative return codes, for example -23
     * gives 409; 400 is sent by PatchListenerWrapper.patchCheck only when every check passed.
     */
    public static final int           PATCH_TRY_CHECK_DISABLE     = 401;
    public static final int           PATCH_TRY_CHECK_RUNNING     = 402;
    public static final int           PATCH_TRY_CHECK_INSERVICE   = 403;
    public static final int           PATCH_TRY_CHECK_NOT_EXIST   = 404;
    public static final int           PATCH_TRY_CHECK_GOOGLEPLAY  = 405;
    public static final int           PATCH_TRY_CHECK_ROM_SPACE   = 406;
    public static final int           PATCH_TRY_CHECK_ALREADY_LOAD = 407;
    public static final int           PATCH_TRY_CHECK_MEMORY_LIMIT = 408;
    public static final int           PATCH_TRY_CHECK_CRASH_LIMIT = 409;
    public static final int           PATCH_TRY_CHECK_CONDITION_NOT_SATISFIED = 410;
    public static final int           PATCH_TRY_CHECK_JIT = 411;

    public static final int           PATCH_SERVICE_START         = 420;

    // this failed because of a package signature exception
    public static final int           PATCH_PACKAGE_CHECK_SIGNATURE = 421;
    // this failed because of a package dex metas exception
    public static final int           PATCH_PACKAGE_CHECK_DEX_META = 422;

    /**
     * patchCheckFail maps Tinker's package-check codes onto 421 to 429, for example -4 to this id;
     * the ids do not follow the order of the codes, since -9 maps to 429 and -2 to 427.
     */
    public static final int           PATCH_PACKAGE_CHECK_LIB_META = 423;
    // this failed because of a package patch id exception
    public static final int           PATCH_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND = 424;
    // this failed because of a package base-apk tinker_id exception
    public static final int           PATCH_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND = 425;
    // this failed because of a package patch tinker_id not equal to base-apk tinker_id exception
    public static final int           PATCH_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL = 426;
    // this failed because of a package not found exception
    public static final int           PATCH_PACKAGE_CHECK_META_NOT_FOUND = 427;
    // this failed because of a package res metas exception
    public static final int           PATCH_PACKAGE_CHECK_RES_META = 428;
    // this failed tinker not support
    public static final int           PATCH_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT = 429;
    // this failed because of patch version not match
    public static final int           PATCH_VERSION_CHECK_FAIL    = 430;

    /**
     * Chosen by patchExtractFail from the failing file type: 1 gives 434, 3 gives 431, 5 gives 432
     * and 6 gives 433.
     */
    public static final int           PATH_EXTRACT_DEX               = 431;
    public static final int           PATH_EXTRACT_LIB               = 432;
    public static final int           PATH_EXTRACT_SOURCE               = 433;
    public static final int           PATH_EXTRACT_PATCH_FILE              = 434;


    /**
     * patchDexOptFail picks 435 or 436 by text in the exception message and falls back to 437,
     * which is the only one of the three sent with err_msg.
     */
    public static final int           PATCH_DEXOPT_EXIST       = 435;
    public static final int           PATCH_DEXOPT_FORMAT       = 436;
    public static final int           PATCH_DEXOPT_OTHER       = 437;

    public static final int           PATCH_INFO_CORRUPTED       = 438;

    public static final int           PATCH_EXCEPTION        = 439;

    /**
     * Sent by PatchListenerWrapper.onPatchReceived before it hands the path on.
     */
    public static final int           PATCH_RECEIVED        = 440;

    /**
     * patchResult sends 450 or 451 first, then one cost bucket from the blocks below.
     */
    public static final int           PATCH_SUCC        = 450;
    public static final int           PATCH_FAIL        = 451;

    /**
     * Cost buckets with inclusive upper bounds of 5000, 10000, 30000 and 60000; each failure id is
     * its success id plus 5, so 462 pairs with 467.
     */
    public static final int           PATCH_SUCC_COST_5S_LESS        = 460;
    public static final int           PATCH_SUCC_COST_10S_LESS        = 461;
    public static final int           PATCH_SUCC_COST_30S_LESS        = 462;
    public static final int           PATCH_SUCC_COST_60S_LESS        = 463;
    public static final int           PATCH_SUCC_COST_OTHER        = 464;

    public static final int           PATCH_FAIL_COST_5S_LESS        = 465;
    public static final int           PATCH_FAIL_COST_10S_LESS        = 466;
    public static final int           PATCH_FAIL_COST_30S_LESS        = 467;
    public static final int           PATCH_FAIL_COST_60S_LESS        = 468;
    public static final int           PATCH_FAIL_COST_OTHER        = 469;

    /// load action
    public static final String        LOAD                        = "load";
    /**
     * Sent by loadSuccess before its cost bucket, and only for a load code of 0 in
     * LoadReporterWrapper.onLoadResult.
     */
    public static final int           LOAD_SUCCESS           = 500;

    /**
     * loadPackageCheckFail maps the same negative codes as patchCheckFail onto 520 to 528, but -5
     * and -6 give 523 and 524 here while they give 425 and 424 on the patch side, so the two
     * series cannot be converted by a fixed offset.
     */
    public static final int           LOAD_PACKAGE_CHECK_SIGNATURE = 520;
    public static final int           LOAD_PACKAGE_CHECK_DEX_META = 521;
    public static final int           LOAD_PACKAGE_CHECK_LIB_META = 522;
    public static final int           LOAD_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND = 523;
    public static final int           LOAD_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND = 524;
    public static final int           LOAD_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL = 525;
    public static final int           LOAD_PACKAGE_CHECK_PACKAGE_META_NOT_FOUND = 526;
    public static final int           LOAD_PACKAGE_CHECK_RES_META = 527;
    public static final int           LOAD_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT = 528;

    /**
     * loadInterpretReport sends 532 for type 0, 530 for type 1 and 531 for type 2.
     */
    public static final int           LOAD_INTERPRET_GET_INSTRUCTION_SET_ERROR         = 530;
    public static final int           LOAD_INTERPRET_INTERPRET_COMMAND_ERROR         = 531;
    public static final int           LOAD_INTERPRET_TYPE_INTERPRET_OK         = 532;

    /**
     * Ids 510 to 519 are declared out of numeric order; loadFileMisMatch uses 510 to 512,
     * loadFileNotFound uses 513 to 518, and LoadReporterWrapper.onLoadPatchInfoCorrupted sends
     * 519.
     */
    public static final int           LOAD_PATCH_MISMATCH_DEX         = 510;
    public static final int           LOAD_PATCH_MISMATCH_LIB        = 511;
    public static final int           LOAD_PATCH_MISMATCH_RESOURCE     = 512;
    public static final int           LOAD_PATCH_MISSING_DEX      = 513;
    public static final int           LOAD_PATCH_MISSING_DEX_OPT     = 517;

    public static final int           LOAD_PATCH_MISSING_LIB      = 514;
    public static final int           LOAD_PATCH_MISSING_PATCH_FILE     = 515;
    public static final int           LOAD_PATCH_MISSING_PATCH_INFO      = 516;
    public static final int           LOAD_PATCH_MISSING_RES         = 518;
    public static final int           LOAD_PATCH_INFO_FILE_CORRUPTED      = 519;

    /**
     * loadException picks one of 534 to 539 from the load error code and message, and 540 carries
     * the exception text as err_msg.
     */
    public static final int           LOAD_EXCEPTION_DEX         = 534;
    public static final int           LOAD_EXCEPTION_DEX_CHECK        = 535;
    public static final int           LOAD_EXCEPTION_RESOURCE     = 536;
    public static final int           LOAD_EXCEPTION_RESOURCE_CHECK     = 537;
    public static final int           LOAD_UNKNOWN_EXCEPTION     = 538;
    public static final int           LOAD_UNCAUGHT_EXCEPTION     = 539;
    public static final int           LOAD_EXCEPTION_MSG          = 540;

    public static final int           LOAD_CRASH_FAST_PROTECT          = 541;
    public static final int           LOAD_CRASH_CAUSE_XPOSED_DALVIK = 542;
    public static final int           LOAD_CRASH_CAUSE_XPOSED_ART     = 543;

    /**
     * Sent from the idle handler that LoadReporterWrapper.onLoadResult queues, when
     * UpgradePatchRetry.onPatchRetryLoad returns true.
     */
    public static final int           LOAD_WITH_RETRY     = 544;

    /**
     * loadSuccess buckets with inclusive upper bounds of 500, 1000, 3000 and 5000; anything larger
     * gives 554.
     */
    public static final int LOAD_SUCC_COST_500_LESS = 550;

    public static final int LOAD_SUCC_COST_1000_LESS = 551;

    public static final int LOAD_SUCC_COST_3000_LESS = 552;

    public static final int LOAD_SUCC_COST_5000_LESS = 553;

    public static final int LOAD_SUCC_COST_OTHER = 554;

    /**
     * The public senders only bind an action to report and do not check that evId belongs to that
     * action's range, so trig(PATCH_SUCC) would go out as a trig event with id 450.
     */
    public static void trig(int evId) {
        report(TRIG, evId);
    }

    public static void request(int evId) {
        report(REQUEST, evId);
    }

    /**
     * Sends err_code alongside the id; downloadFail does the same for the download action.
     */
    public static void requestFail(int evId, int errCode) {
        report(REQUEST, evId, errCode);
    }

    public static void download(int evId) {
        report(DOWNLOAD, evId);
    }

    public static void downloadFail(int evId, int errCode){
        report(DOWNLOAD, evId, errCode);
    }

    public static void patch(int evId) {
        report(PATCH, evId);
    }

    public static void load(int evId) {
        report(LOAD, evId);
    }

    /**
     * Translates a negative package-check code into one patch event, for example -7 to 426; a code
     * with no case is logged as a warning and sends nothing.
     */
    static void patchCheckFail(int errorCode) {
        TinkerLog.i(TAG, "hp_report package check failed, error = %d", errorCode);
        switch (errorCode) {
            case -1:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_SIGNATURE);
                break;
            case -3:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_DEX_META);
                break;
            case -4:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_LIB_META);
                break;
            case -9:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT);
                break;
            case -5:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND);
                break;
            case -6:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND);
                break;
            case -7:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL);
                break;
            case -2:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_META_NOT_FOUND);
                break;
            case -8:
                EventReporter.patch(EventReporter.PATCH_PACKAGE_CHECK_RES_META);
                break;
            default:
                TinkerLog.w(TAG, "unknown error code for patchCheckFail");
                break;
        }
    }

    /**
     * Only file types 1, 3, 5 and 6 produce an event; any other type, such as 2 or 4, is logged as
     * a warning and sends nothing.
     */
    static void patchExtractFail(int fileType) {
        switch(fileType) {
            case 1:
                EventReporter.patch(EventReporter.PATH_EXTRACT_PATCH_FILE);
                break;
            case 3:
                EventReporter.patch(EventReporter.PATH_EXTRACT_DEX);
                break;
            case 5:
                EventReporter.patch(EventReporter.PATH_EXTRACT_LIB);
                break;
            case 6:
                EventReporter.patch(EventReporter.PATH_EXTRACT_SOURCE);
                break;
            default:
                TinkerLog.w(TAG, "unknown fileType for patchExtractFail");
                break;
        }
    }

    /**
     * The message is matched by substring in a fixed order, so text containing both markers
     * reports 435; a null message skips both checks and reports 437 with the cause text. e itself
     * must not be null.
     */
    static void patchDexOptFail(Throwable e) {
        String message = e.getMessage();
        if (message != null && message.contains("checkDexOptExist failed")) {
            EventReporter.patch(EventReporter.PATCH_DEXOPT_EXIST);
        } else if (message != null && message.contains("checkDexOptFormat failed")) {
            EventReporter.patch(EventReporter.PATCH_DEXOPT_FORMAT);
        } else {
            EventReporter.reportMsg(EventReporter.PATCH, EventReporter.PATCH_DEXOPT_OTHER, "Tinker Exception:" + "apply tinker occur exception " + Utils.getExceptionCauseString(e));
        }
    }

    /**
     * The outcome event is sent before the cost is checked, so a negative cost still reports 450
     * or 451 and only the bucket is skipped. Example: cost 7000 with result false sends 451, then
     * fails the 5000 test and passes the 10000 test, sending 466; exactly 5000 falls into the
     * first bucket because the bounds use <=.
     */
    static void patchResult(long cost, boolean result) {
        if (result) {
            EventReporter.patch(EventReporter.PATCH_SUCC);
        } else {
            EventReporter.patch(EventReporter.PATCH_FAIL);
        }
        TinkerLog.i(TAG, "hp_report report apply cost = %d", cost);
        if (cost < 0) {
            TinkerLog.e(TAG, "hp_report report apply cost failed, invalid cost");
            return;
        }
        if (cost <= 5000) {
            if (result) {
                EventReporter.patch(EventReporter.PATCH_SUCC_COST_5S_LESS);
            } else {
                EventReporter.patch(EventReporter.PATCH_FAIL_COST_5S_LESS);
            }
        } else if (cost <= 10000) {
            if (result) {
                EventReporter.patch(EventReporter.PATCH_SUCC_COST_10S_LESS);
            } else {
                EventReporter.patch(EventReporter.PATCH_FAIL_COST_10S_LESS);
            }
        } else if (cost <= (30 * 1000L)) {
            if (result) {
                EventReporter.patch(EventReporter.PATCH_SUCC_COST_30S_LESS);
            } else {
                EventReporter.patch(EventReporter.PATCH_FAIL_COST_30S_LESS);
            }
        } else if (cost <= (60 * 1000L)) {
            if (result) {
                EventReporter.patch(EventReporter.PATCH_SUCC_COST_60S_LESS);
            } else {
                EventReporter.patch(EventReporter.PATCH_FAIL_COST_60S_LESS);
            }
        } else {
            if (result) {
                EventReporter.patch(EventReporter.PATCH_SUCC_COST_OTHER);
            } else {
                EventReporter.patch(EventReporter.PATCH_FAIL_COST_OTHER);
            }
        }
    }

    /**
     * Sends PATCH_EXCEPTION twice: once as a plain event and once with the cause text in err_msg.
     */
    static void patchException(Throwable e) {
        EventReporter.patch(EventReporter.PATCH_EXCEPTION);
        EventReporter.reportMsg(EventReporter.PATCH, EventReporter.PATCH_EXCEPTION, "Tinker Exception:" + "apply tinker occur exception " + Utils.getExceptionCauseString(e));
    }

    /**
     * Maps a negative receive-failure code onto 401 to 411, for example -23 to 409 and -20 to 405;
     * unlike patchCheckFail, an unknown code is dropped without a log.
     */
    public static void patchReceiveFailed(int ret) {
        switch (ret) {
            case -4:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_INSERVICE);
                break;
            case -1:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_DISABLE);
                break;
            case -20:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_GOOGLEPLAY);
                break;
            case -3:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_RUNNING);
                break;
            case -2:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_NOT_EXIST);
                break;
            case -21:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_ROM_SPACE);
                break;
            case -22:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_MEMORY_LIMIT);
                break;
            case -6:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_ALREADY_LOAD);
                break;
            case -23:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_CRASH_LIMIT);
                break;
            case -24:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_CONDITION_NOT_SATISFIED);
                break;
            case -5:
                EventReporter.patch(EventReporter.PATCH_TRY_CHECK_JIT);
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 sends only 532 and ignores e; type 1 sends only the message event for 530; type 2
     * sends 531 twice, plain and with err_msg; any other type sends nothing.
     */
    static void loadInterpretReport(int type, Throwable e) {
        switch (type) {
            case 0:
                EventReporter.load(EventReporter.LOAD_INTERPRET_TYPE_INTERPRET_OK);
                break;
            case 1:
                EventReporter.reportMsg(EventReporter.LOAD, EventReporter.LOAD_INTERPRET_GET_INSTRUCTION_SET_ERROR, "Tinker Exception:" + "interpret occur exception " + Utils.getExceptionCauseString(e));
                break;
            case 2:
                EventReporter.load(EventReporter.LOAD_INTERPRET_INTERPRET_COMMAND_ERROR);
                EventReporter.reportMsg(EventReporter.LOAD, EventReporter.LOAD_INTERPRET_INTERPRET_COMMAND_ERROR, "Tinker Exception:" + "interpret occur exception " + Utils.getExceptionCauseString(e));
                break;
        }
    }

    /**
     * Maps a missing file's type onto 513 to 518, so type 4 gives 517 while 5 and 6 give 514 and
     * 518; unknown types send nothing and log nothing.
     */
    static void loadFileNotFound(int fileType) {
        switch(fileType) {
            case 1:
                EventReporter.load(EventReporter.LOAD_PATCH_MISSING_PATCH_FILE);
                break;
            case 2:
                EventReporter.load(EventReporter.LOAD_PATCH_MISSING_PATCH_INFO);
                break;
            case 3:
                EventReporter.load(EventReporter.LOAD_PATCH_MISSING_DEX);
                break;
            case 5:
                EventReporter.load(EventReporter.LOAD_PATCH_MISSING_LIB);
                break;
            case 6:
                EventReporter.load(EventReporter.LOAD_PATCH_MISSING_RES);
                break;
            case 4:
                EventReporter.load(EventReporter.LOAD_PATCH_MISSING_DEX_OPT);
                break;
        }

    }

    /**
     * Only types 3, 5 and 6 have mismatch ids; every other type is ignored.
     */
    static void loadFileMisMatch(int fileType) {
        switch(fileType) {
            case 3:
                EventReporter.load(EventReporter.LOAD_PATCH_MISMATCH_DEX);
                break;
            case 5:
                EventReporter.load(EventReporter.LOAD_PATCH_MISMATCH_LIB);
                break;
            case 6:
                EventReporter.load(EventReporter.LOAD_PATCH_MISMATCH_RESOURCE);
                break;
        }
    }

    /**
     * LOAD_SUCCESS is sent before the cost check, so a negative cost still counts as a success but
     * gets no bucket. Example: cost 800 fails the 500 test and passes the 1000 test, sending 500
     * then 551.
     */
    static void loadSuccess(long cost) {
        EventReporter.load(EventReporter.LOAD_SUCCESS);
        if (cost < 0) {
            TinkerLog.e(TAG, "hp_report report load cost failed, invalid cost");
            return;
        }
        if (cost <= 500) {
            EventReporter.load(EventReporter.LOAD_SUCC_COST_500_LESS);
        } else if (cost <= 1000) {
            EventReporter.load(EventReporter.LOAD_SUCC_COST_1000_LESS);
        } else if (cost <= 3000) {
            EventReporter.load(EventReporter.LOAD_SUCC_COST_3000_LESS);
        } else if (cost <= 5000) {
            EventReporter.load(EventReporter.LOAD_SUCC_COST_5000_LESS);
        } else {
            EventReporter.load(EventReporter.LOAD_SUCC_COST_OTHER);
        }
    }

    /**
     * e must not be null. Codes -2 and -3 split on message text into check or reflect ids, -1 and
     * -4 map directly, and a code with no case sends no id event at all, only the 540 message
     * event.
     */
    static void loadException(Throwable e, int errorCode) {
        // install check failures are reported by their event alone, everything else also sends the message
        boolean needReportMsg = true;
        String message = e.getMessage();
        switch (errorCode) {
            case -2:
                if (message != null && message.contains("checkDexInstall failed")) {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_DEX_CHECK);
                    needReportMsg = false;
                    TinkerLog.e(TAG, "tinker dex check fail:" + e.getMessage());
                } else {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_DEX);
                    TinkerLog.e(TAG, "tinker dex reflect fail:" + e.getMessage());
                }
                break;
            case -3:
                if (message != null && message.contains("checkResInstall failed")) {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_RESOURCE_CHECK);
                    needReportMsg = false;
                    TinkerLog.e(TAG, "tinker res check fail:" + e.getMessage());
                } else {
                    EventReporter.load(EventReporter.LOAD_EXCEPTION_RESOURCE);
                    TinkerLog.e(TAG, "tinker res reflect fail:" + e.getMessage());
                }
                break;
            case -1:
                EventReporter.load(EventReporter.LOAD_UNKNOWN_EXCEPTION);
                break;
            case -4:
                EventReporter.load(EventReporter.LOAD_UNCAUGHT_EXCEPTION);
                break;
        }
        if (needReportMsg) {
            EventReporter.reportMsg(EventReporter.LOAD, EventReporter.LOAD_EXCEPTION_MSG, "Tinker Exception:" + "load tinker occur exception " + Utils.getExceptionCauseString(e));
        }
    }

    /**
     * Unknown codes are dropped silently here, whereas patchCheckFail logs a warning for them.
     */
    static void loadPackageCheckFail(int errorCode) {
        switch(errorCode) {
            case -1:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_SIGNATURE);
                break;
            case -3:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_DEX_META);
                break;
            case -4:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_LIB_META);
                break;
            case -9:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_TINKERFLAG_NOT_SUPPORT);
                break;
            case -5:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_APK_TINKER_ID_NOT_FOUND);
                break;
            case -6:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_PATCH_TINKER_ID_NOT_FOUND);
                break;
            case -7:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_TINKER_ID_NOT_EQUAL);
                break;
            case -2:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_PACKAGE_META_NOT_FOUND);
                break;
            case -8:
                EventReporter.load(EventReporter.LOAD_PACKAGE_CHECK_RES_META);
                break;
        }
    }

    /**
     * Picks the id from the running VM: 543 when ShareTinkerInternals.isVmArt is true, 542
     * otherwise.
     */
    public static void onXposedCrash() {
        if (ShareTinkerInternals.isVmArt()) {
            EventReporter.load(EventReporter.LOAD_CRASH_CAUSE_XPOSED_ART);
        } else {
            EventReporter.load(EventReporter.LOAD_CRASH_CAUSE_XPOSED_DALVIK);
        }
    }
}
