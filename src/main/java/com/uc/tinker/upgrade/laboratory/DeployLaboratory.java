/*
 * Deploys Tinker patches from three sources: a fast-deploy asset, an auto-deploy asset, and a
 * signed URL. deployFast and deployFromUrl do not patch themselves; they start
 * TinkerUpgradeActivity with action 0 or action 1. deployFromAsset extracts the asset, checks it
 * with LabPatchListener and runs Tinker's upgrade processor with a LabPatchReporter attached. It
 * writes each stage as JSON to a record file. Marker files in the app data directory stop a
 * finished asset deploy from being started again. All public entry points are synchronized on the
 * single instance.
 */
package com.uc.tinker.upgrade.laboratory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.tinker.upgrade.TinkerManager;
import com.uc.tinker.upgrade.repoter.EventReporter;
import com.uc.tinker.upgrade.util.FileUtil;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.log.Log;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 如果asset里包含{@link #ASSET_DEPLOY_PACKAGE}或快速部署包，
 * 请调用{@link #getInstance()}获得单例，后调用{@link #deployFast()}配置Apk。
 * 详细实现参考{@link TinkerUpgradeActivity}
 */
public class DeployLaboratory {
    private static final String TAG = "Tinker." + DeployLaboratory.class.getSimpleName();
    /**
     * 从asset里可以自动更新的包的包.
     */
    private static final String ASSET_DEPLOY_PACKAGE = "73d567e50104a3370b5f022724dc41e8.temp";

    /**
     * Name of the copy extracted from ASSET_DEPLOY_PACKAGE into the external files directory; once
     * patching is attempted it is deleted in the finally block, whatever the outcome.
     */
    private static final String DECOMPRESS_FROM_ASSET_FILE = "c473abaa8ca1fe38c9b3f84f3c16fdae.temp";
    /**
     * JSON status record in the external files directory; it is deleted at the start of each asset
     * run and then rewritten by writeUpdateInfo at each stage.
     */
    private static final String INSTALL_RECORD_FILE = "aerie_deploy_result.txt";
    /**
     * Failure codes in deployFromAsset are offsets from this value: INSTALL_OK - 999 = -999 for a
     * failed extraction, -1000 for a thrown exception, and -888 when the final patch-info check
     * fails.
     */
    private static final int INSTALL_OK = 0;
    /**
     * Written just before tryPatch, so the record still reads as in progress if the process stops
     * mid-patch; every other record uses STATUS_DONE.
     */
    private static final String STATUS_INSTALLING = "patch...";
    private static final String STATUS_DONE = "done";
    /**
     * Marker file name in the app data directory; deployFromAsset creates it only after a
     * confirmed success and returns early while it exists, so a successful asset deploy is not
     * repeated.
     */
    private static final String DEPLOY_FROM_ASSET_FLAG = "4ceaf19fb3d0a70e329fcd3777bb05ea";
    /**
     * The static instance holds only the application obtained in getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static DeployLaboratory sInstance;
    /**
     * Final URL path segments that make deployFromUrl clean the installed patch instead of
     * launching a download.
     */
    private static final String ROLLBACK_PREVIOUS = "rollback_previous";
    private static final String ROLLBACK_BASE = "rollback_base";
    /**
     * Hosts accepted by isLegalSonicUrl, compared by exact string equality with Uri.getHost().
     */
    private static final List<String> SONIC_HOST = Arrays.asList("build1.corp.example", "build2.corp.example",
            "build3.corp.example", "build4.corp.example", "release1.corp.example", "release2.corp.example");

    private Context mContext;

    /**
     * Lazily created under the class lock from the application held by TinkerManager, so
     * TinkerManager must already have its application like before the first call.
     */
    synchronized public static DeployLaboratory getInstance() {
        if (sInstance == null) {
            sInstance = new DeployLaboratory(TinkerManager.getInstance().getApplicationLike().getApplication());
        }
        return sInstance;
    }

    private DeployLaboratory(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when the asset opens; any exception, including a missing asset, gives
     * false, and the stream is closed either way.
     */
    private boolean assetExist(String fileName) {
        InputStream src = null;
        boolean result = false;
        try {
            src = mContext.getAssets().open(fileName);
            if (src != null) {
                result = true;
            }
        } catch (Exception e) {
            TinkerLog.d(TAG, "asset doesn't contain:" + fileName);
        } finally {
            IoUtils.safeClose(src);
        }
        return result;
    }

    /**
     * Returns true only when the activity was started, which needs the fast-deploy asset present
     * and the marker file absent. FLAG_ACTIVITY_NEW_TASK is needed because mContext is an
     * application, not an activity.
     */
    synchronized public boolean deployFast() {
        if (!assetExist("31d4541b8e926a24f0c9b835b68cfdf3.temp")) {
            TinkerLog.i(TAG, "this isn't a fast deploy package.");
            return false;
        }
        File fastDeployDone = new File(mContext.getApplicationInfo().dataDir, "5a30eabb5c25209920c7bb60972e5a87");
        if (fastDeployDone.exists()) {
            TinkerLog.d(TAG, "deploy fast from asset has done. return");
            return false;
        }
        EventReporter.trig(105);
        Intent intent = new Intent(mContext, TinkerUpgradeActivity.class);
        intent.putExtra("action", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    /**
     * Returns true as soon as the work is scheduled; the patch outcome is not returned but written
     * later to INSTALL_RECORD_FILE.
     */
    synchronized public boolean deployFromAsset() {
        if (!assetExist(ASSET_DEPLOY_PACKAGE)) {
            TinkerLog.i(TAG, "this isn't a auto deploy package.");
            return false;
        }
        File flag = new File(mContext.getApplicationInfo().dataDir, DEPLOY_FROM_ASSET_FLAG);
        if (flag.exists()) {
            TinkerLog.d(TAG, "deploy from assets has exist. return directory.");
            return false;
        }
        // The extract, check, patch and record steps run through ThreadManager after the 8000
        // delay, not on the caller's thread.
        ThreadManager.postDelayed(3, new Runnable() {
            @Override
            public void run() {
                EventReporter.trig(104);
                // The old record is removed first so the file reflects only this run.
                File recordFile = new File(mContext.getExternalFilesDir(null), INSTALL_RECORD_FILE);
                if (recordFile.exists()) {
                    FileUtils.delete(recordFile);
                }
                File zipFile = new File(mContext.getExternalFilesDir(null), DECOMPRESS_FROM_ASSET_FILE);
                try {
                    // An extraction failure ends the run with errno -999; the exception's cause,
                    // which may be null, goes into the message.
                    FileUtil.extractFromAsset(mContext, ASSET_DEPLOY_PACKAGE, zipFile);
                } catch (Exception e) {
                    writeUpdateInfo(STATUS_DONE, INSTALL_OK - 999, "unzip " + ASSET_DEPLOY_PACKAGE + " fail, cause:" + e.getCause(), recordFile);
                    return;
                }
                PatchResult patchResult = new PatchResult();
                boolean result;
                LabPatchReporter patchReporter = new LabPatchReporter();
                try {
                    LabPatchListener patchListener = new LabPatchListener(mContext);
                    // A nonzero code from LabPatchListener is written to the record unchanged, and
                    // tryPatch is not called.
                    int returnCode = patchListener.checkPatchPkg(zipFile.getAbsolutePath());
                    if (returnCode != 0) {
                        TinkerLog.e(TAG, "patch from asset, check fail.");
                        writeUpdateInfo(STATUS_DONE, returnCode, "check pkg fail.", recordFile);
                        return;
                    }
                    TinkerLog.d(TAG, "patch deploy.apk from assets.");
                    writeUpdateInfo(STATUS_INSTALLING, INSTALL_OK, "start patch patch.", recordFile);
                    // The reporter must be attached before tryPatch so Tinker's failure callbacks
                    // fill its errno and errMsg, which are used below if patching fails.
                    TinkerManager.getInstance().attachPatchReporter(patchReporter);
                    result = TinkerManager.getInstance().getUpgradePatchProcessor().tryPatch(mContext, zipFile.getAbsolutePath(), patchResult);
                } catch (Throwable t) {
                    TinkerLog.printErrStackTrace(TAG, t, "Upgrade try patch exception:");
                    writeUpdateInfo(STATUS_DONE, INSTALL_OK - 1000, "patch exception:" + t.toString(), recordFile);
                    return;
                } finally {
                    // Runs on every exit from the try, including the early return after a failed
                    // check, so the zip is deleted and the reporter detached each time.
                    FileUtils.delete(zipFile);
                    TinkerManager.getInstance().detachPatchReporter();
                }
                // result is read only when the try finished normally, since every catch path
                // returns.
                if (result) {
                    // A true from tryPatch is confirmed by re-reading the patch info before
                    // success is recorded; if that check fails, -888 is recorded instead.
                    if (upgradeSuccess()) {
                        TinkerLog.i(TAG, "upgrade from asset success.");
                        writeUpdateInfo(STATUS_DONE, INSTALL_OK, "upgrade from asset success.", recordFile);
                        try {
                            // Created only after success is recorded; if creation fails it is just
                            // logged, so a later deployFromAsset call patches again.
                            File flag = new File(mContext.getApplicationInfo().dataDir, DEPLOY_FROM_ASSET_FLAG);
                            flag.createNewFile();
                        } catch (IOException e) {
                            TinkerLog.printErrStackTrace(TAG, e, "create asset deploy flag file exception");
                        }
                    } else {
                        TinkerLog.e(TAG, "upgrade from asset fail when last check.");
                        writeUpdateInfo(STATUS_DONE, INSTALL_OK - 888, "patch fail on last check", recordFile);
                    }
                    return;
                }
                TinkerLog.e(TAG, "upgrade from asset fail, " + patchReporter.toString());
                // Uses the reporter's last recorded code and message, or -100 and "unknown" when
                // no failure callback ran.
                writeUpdateInfo(STATUS_DONE, patchReporter.errno, patchReporter.errMsg, recordFile);
            }
        }, 8000);
        return true;
    }

    synchronized public void forceRollback() {
        TinkerApplicationHelper.cleanPatch(TinkerManager.getInstance().getApplicationLike());
        TinkerLog.d(TAG, "force rollback success.");
    }

    /**
     * @param url 应该传完整的url
     */
    synchronized public void deployFromUrl(String url) {
        /**
         * 1. url是否合法
         */
        if (!isLegalSonicUrl(url)) {
            TinkerLog.e(TAG, "deployFromUrl, illegal url:" + url);
            return;
        }
        EventReporter.trig(106);
        String content = url.substring(0, url.indexOf("?"));
        String path = content.substring(content.lastIndexOf("/") + 1);
        if (TextUtils.equals(path, ROLLBACK_PREVIOUS) || TextUtils.equals(path, ROLLBACK_BASE)) {
            TinkerApplicationHelper.cleanPatch(TinkerManager.getInstance().getApplicationLike());
            TinkerLog.d(TAG, "rollback success.");
            return;
        }
        // Any other path hands the full url, query included, to TinkerUpgradeActivity as dwn_url.
        Intent intent = new Intent(mContext, TinkerUpgradeActivity.class);
        intent.putExtra("action", 1);
        intent.putExtra("dwn_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Overwrites recordFile with one JSON object whose errno is stored as a string, e.g.
     * {"status":"done","errno":"-999","message":...}. Write failures are only logged, so callers
     * cannot tell whether the record was saved.
     */
    private void writeUpdateInfo(String curStatus, int installResult, String detailMsg, File recordFile) {
        JSONObject resultObj = new JSONObject();
        FileOutputStream fos = null;
        try {
            resultObj.put("status", curStatus);
            resultObj.put("errno", String.valueOf(installResult));
            resultObj.put("message", detailMsg);
            fos = new FileOutputStream(recordFile);
            fos.write(resultObj.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            Log.e(TAG, "write updater info fail.", e);
        } finally {
            IoUtils.safeClose(fos);
        }
    }

    /**
     * Reads the patch info under its lock file. It reports success only when newVersion is set and
     * not marked for removal; a null read or any throwable gives false.
     */
    private boolean upgradeSuccess() {
        String patchDir = Tinker.with(mContext).getPatchDirectory().getAbsolutePath();
        File patchInfoLockFile = SharePatchFileUtil.getPatchInfoLockFile(patchDir);
        File patchInfoFile = SharePatchFileUtil.getPatchInfoFile(patchDir);

        try {
            SharePatchInfo info = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
            if (info != null
                    && !ShareTinkerInternals.isNullOrNil(info.newVersion)
                    && !info.isRemoveNewVersion
                    && !TextUtils.isEmpty(info.newVersion)) {
                return true;
            }
        } catch (Throwable e) {
            TinkerLog.printErrStackTrace(TAG, e, "upgradeSuccess exception:");
        }
        return false;
    }

    /*
     * url的host需在SONIC_HOST中，参数y需等于由密钥、不带参数的url（u）和参数n拼接后SHA-1的base64值。
     */
    private boolean isLegalSonicUrl(String url) {
        // A null or empty url, or a host outside SONIC_HOST, gives false.
        if (!TextUtils.isEmpty(url)) {
            Log.d(TAG, "sonic url content:" + url);
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            boolean isSonicTestUrl = SONIC_HOST.contains(host);
            if (isSonicTestUrl) {
                int queryPos = url.indexOf("?");
                // Without a query there is no n or y to verify.
                if (queryPos < 0) {
                    return false;
                }
                String u = url.substring(0, queryPos);
                // Missing parameters come back as "", so a url without n is still hashed with an
                // empty n, while a missing y never equals a 27-character digest or null.
                String n = getUrlValueByKey(url, "n");
                String y = getUrlValueByKey(url, "y");
                String secret = "SEC" + "RET_" + "SALT!";
                // The key is built by reordering slices of secret around a '#'. The hashed string
                // then places it twice around u, followed by n and u again.
                String localSecret = secret.substring(3, 7) + "#" + secret.substring(7) + secret.substring(0, 3);
                String serverSecret = localSecret + u + localSecret + n + u;
                // If genBaseSh1 fails it returns null, and the comparison with y, which is never
                // null here, is false.
                return TextUtils.equals(y, genBaseSh1(serverSecret));
            }
        }
        return false;
    }

    /**
     * Returns the raw, undecoded value of the first parameter written exactly as key=, or "" if
     * there is none. For "?n=5&y=ab" and key "y", the split gives ["n=5","y=ab"] and the result is
     * "ab"; "ny=1" does not match key "y".
     */
    private String getUrlValueByKey(String url, String key) {
        int startPos = url.indexOf("?");
        String content = url.substring(startPos + 1);
        String[] ss = content.split("&");
        for (String s : ss) {
            if (s.startsWith(key + "=")) {
                s = s.substring(key.length() + 1);
                return s;
            }
        }
        return "";
    }

    /**
     * Hashes raw's bytes in the platform default charset. The 20-byte SHA-1 digest is encoded as
     * URL-safe Base64 with no padding or line break, which makes 27 characters; returns null if
     * the digest cannot be created.
     */
    private String genBaseSh1(String raw) {
        String base64 = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(raw.getBytes());
            base64 = Base64.encodeToString(sha1.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "genBaseSh1 exception", e);
        }
        return base64;
    }
}
