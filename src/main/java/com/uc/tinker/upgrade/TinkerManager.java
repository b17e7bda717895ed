/*
 * Installs Tinker hot patching with wrapper reporters, a wrapper listener and a wrapper patch
 * processor, and runs the patch upgrade cycle through a single instance created by init().
 * UpgradeDeployChecker triggers pullUpgrade and pushUpgrade, which call upgrade() to request the
 * "deployment" component and send along the currently deployed dv. onUpgradeComponentsSuccess
 * handles the response: it cleans the patch, schedules the request again, or starts a download.
 * onDownloadSuccess then passes the downloaded file to TinkerInstaller, and each step reports an
 * event code through EventReporter. The remaining methods read Tinker's load result and patch info
 * to report the deployed dv, patched native libraries and upgrade state.
 */
package com.uc.tinker.upgrade;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.SharePatchInfo;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.uc.tinker.upgrade.crash.UpdateUncaughtExceptionHandler;
import com.uc.tinker.upgrade.repoter.EventReporter;
import com.uc.tinker.upgrade.repoter.LoadReporterWrapper;
import com.uc.tinker.upgrade.repoter.PatchListenerWrapper;
import com.uc.tinker.upgrade.repoter.PatchReporterWrapper;
import com.uc.tinker.upgrade.repoter.UpgradePatchProcessorWrapper;
import com.uc.tinker.upgrade.service.UpgradePatchResultService;
import com.uc.tinker.upgrade.util.Utils;
import com.uc.upgrade.entry.ComponentParam;
import com.uc.upgrade.entry.IDownloadCallback;
import com.uc.upgrade.entry.IUpgradeCallback;
import com.uc.upgrade.entry.IUpgradeResponse;
import com.uc.upgrade.entry.UpgradeClient;
import com.uc.upgrade.entry.UpgradeParam;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;
import java.util.Map;

/**
 * Serves as the checker's callback and as the UpgradeClient's upgrade and download callback, so
 * every network and deploy event arrives on this one object.
 */
public class TinkerManager implements UpgradeDeployChecker.IUpgradeCheckCallback, IDownloadCallback, IUpgradeCallback {
    private static final String TAG = "Tinker." + TinkerManager.class.getSimpleName();
    private static final String DEPLOYMENT_NAME = "deployment";
    /**
     * Created once in init() and passed to TinkerInstaller.install. The attach and detach methods
     * below work on these same objects, so they need init() to have run first.
     */
    private static LoadReporterWrapper sLoadReporterWrapper;
    private static PatchReporterWrapper sPatchReporterWrapper;
    private static PatchListenerWrapper sPatchListenerWrapper;
    private static UpgradePatchProcessorWrapper sUpgradePatchProcessorWrapper;

    //包含installTinker的Application壳
    private ApplicationLike mApplicationLike;
    private UpgradeDeployChecker mUpgradeDeployChecker;
    private TinkerUpgradeConfig mConfig;
    /**
     * Built in the constructor with silent download off and this object as both callbacks.
     * upgrade() sets encryption on it again before every request.
     */
    private UpgradeClient mUpgradeClient;

    //补丁加载成功时，才从补丁中安装指定ABI的so
    public static boolean installNativeLibraryABIWithoutTinkerInstalled(ApplicationLike applicationLike, String cpuAbi) {
        try {
            if (ShareIntentUtil.getIntentReturnCode(applicationLike.getTinkerResultIntent()) == 0) {
                Log.e(TAG, "installNativeLibraryABIWithoutTinkerInstalled load Ok, try to load so!");
                return TinkerLoadLibrary.installNativeLibraryABIWithoutTinkerInstalled(applicationLike, cpuAbi);
            }
        } catch (Throwable e) {
            Log.e(TAG, "installNativeLibraryABIWithoutTinkerInstalled exception:" + e);
        }
        return false;
    }

    private static boolean isInitialized = false;
    private static TinkerManager sInstance = null;
    /**
     * Order matters. The instance is built first, and its constructor starts the deploy checker.
     * EventReporter then gets the child version and the dv from getDeployDv. Only after that are
     * the wrappers created and Tinker installed with them and UpgradePatchResultService. Patch
     * retry is enabled last.
     */
    public static synchronized void init(ApplicationLike applicationLike, TinkerUpgradeConfig config) {
        if (isInitialized) {
            throw new RuntimeException(TAG + " TinkerManager has initialized!");
        }

        // Set before any other work, so a second call throws even if the first one failed partway.
        isInitialized = true;
        // Replaces any earlier process-wide default handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new UpdateUncaughtExceptionHandler());

        // The constructor already set sInstance, so this stores the same object again.
        sInstance = new TinkerManager(applicationLike, config);
        EventReporter.init(config.getChildVer(), sInstance.getDeployDv());

        sLoadReporterWrapper = new LoadReporterWrapper(applicationLike.getApplication());
        sPatchReporterWrapper = new PatchReporterWrapper(applicationLike.getApplication());
        sPatchListenerWrapper = new PatchListenerWrapper(applicationLike.getApplication());
        sUpgradePatchProcessorWrapper = new UpgradePatchProcessorWrapper();

        TinkerInstaller.install(applicationLike, sLoadReporterWrapper, sPatchReporterWrapper, sPatchListenerWrapper,
                UpgradePatchResultService.class, sUpgradePatchProcessorWrapper);
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(true);
    }

    /**
     * Throws until init() has run. After that it always returns the one instance.
     */
    public static TinkerManager getInstance() {
        if (!isInitialized) {
            throw new RuntimeException(TAG + " should call init() before getInstance()");
        }

        return sInstance;
    }

    private TinkerManager(ApplicationLike applicationLike, TinkerUpgradeConfig config) {
        mApplicationLike = applicationLike;
        mConfig = config;
        // The client exists before the checker starts, so any checker callback that reaches
        // upgrade() finds mUpgradeClient set.
        buildUpgradeClient();
        // the checker's worker reaches DeployLaboratory, which takes this instance through getInstance()
        sInstance = this;
        mUpgradeDeployChecker = new UpgradeDeployChecker(mApplicationLike.getApplication(), this, mConfig, this);
        mUpgradeDeployChecker.start();
    }

    public ApplicationLike getApplicationLike() {
        return mApplicationLike;
    }

    public long deployCost() {
        // Patch cost time as recorded in Tinker's result intent for this launch.
        return ShareIntentUtil.getIntentPatchCostTime(mApplicationLike.getTinkerResultIntent());
    }

    public void attachPatchReporter(PatchReporter reporter) {
        sPatchReporterWrapper.attach(reporter);
    }

    public void detachPatchReporter() {
        sPatchReporterWrapper.detach();
    }

    public void attachPatchProcessor(AbstractPatch processor) {
        sUpgradePatchProcessorWrapper.attach(processor);
    }

    public void detachPatchProcessor() {
        sUpgradePatchProcessorWrapper.detach();
    }

    public void attachLoadReporter(LoadReporter reporter) {
        sLoadReporterWrapper.attach(reporter);
    }

    public void detachLoadReporter() {
        sLoadReporterWrapper.detach();
    }

    public void attachPatchListener(PatchListener listener) {
        sPatchListenerWrapper.attach(listener);
    }

    public void detachPatchListener() {
        sPatchListenerWrapper.detach();
    }

    /**
     * Returns the wrapper itself, which is the object Tinker was installed with, typed as
     * UpgradePatch.
     */
    public UpgradePatch getUpgradePatchProcessor() {
        return sUpgradePatchProcessorWrapper;
    }

    public String getBaseDv() {
        // Reads TINKER_ID from the manifest, which identifies the base build regardless of any
        // patch.
        String baseVer = ShareTinkerInternals.getManifestTinkerID(mApplicationLike.getApplication());
        return Utils.formatDv(baseVer);
    }

    //已加载补丁的dv，没有补丁时返回基线dv
    public String getDeployDv() {
        String baseDv = getBaseDv();
        String newDv = null;
        Map<String, String> map = ShareIntentUtil.getIntentPackageConfig(mApplicationLike.getTinkerResultIntent());
        if (map != null && map.containsKey("NEW_TINKER_ID")) {
            newDv = map.get("NEW_TINKER_ID");
            if (!TextUtils.isEmpty(newDv)) {
                newDv = Utils.formatDv(newDv);
            }
        }

        TinkerLog.i(TAG, "getDeployDv --> baseDv:" + baseDv + ", deployDv:" + newDv);
        return !TextUtils.isEmpty(newDv) ? newDv : baseDv;
    }

    /**
     * Loads from the patch's lib/<cpuAbi> directory only when native-lib patching is enabled and a
     * patch is loaded. Otherwise it returns false without loading anything.
     */
    public boolean systemLoadSo(String soName, String cpuAbi) {
        Tinker tinker = Tinker.with(mApplicationLike.getApplication());
        if (tinker.isEnabledForNativeLib() && tinker.isTinkerLoaded()) {
            return TinkerLoadLibrary.loadLibraryFromTinker(mApplicationLike.getApplication(), "lib/" + cpuAbi, soName);
        }

        return false;
    }

    /**
     * Normalises the name to lib…so form: "foo" becomes "libfoo.so", "libfoo" becomes "libfoo.so",
     * and "libfoo.so" stays as is. Returns true only when getDeploySoPath finds patched libs and
     * that file exists under libraryDirectory/lib/<cpuAbi>.
     */
    public boolean hasDeployIt(String soName, String cpuAbi) {
        if (!soName.startsWith("lib")) {
            soName = "lib" + soName;
        }
        if (!soName.endsWith(".so")) {
            soName = soName + ".so";
        }

        String path = getDeploySoPath(cpuAbi);
        if (!TextUtils.isEmpty(path)) {
            TinkerLoadResult result = Tinker.with(mApplicationLike.getApplication()).getTinkerLoadResultIfPresent();
            if (result != null) {
                File file = new File(result.libraryDirectory + "/lib/" + cpuAbi + "/" + soName);
                return file.exists();
            }
        }

        return false;
    }

    /**
     * Returns libraryDirectory + "/lib/" + cpuAbi, for example ending in "/lib/arm64-v8a" for
     * cpuAbi arm64-v8a. It does so only when native libs are enabled, a patch is loaded and the
     * load result lists libs. Otherwise it returns null.
     */
    public String getDeploySoPath(String cpuAbi) {
        Tinker tinker = Tinker.with(mApplicationLike.getApplication());
        if (tinker.isEnabledForNativeLib() && tinker.isTinkerLoaded()) {
            TinkerLoadResult result = tinker.getTinkerLoadResultIfPresent();
            if (result.libs != null) {
                String path = result.libraryDirectory + "/lib/" + cpuAbi;
                TinkerLog.w(TAG, "deploy libs path:" + path);
                return path;
            }
        }

        TinkerLog.w(TAG, "no deploy libs");
        return null;
    }

    //强制回滚补丁
    public void forceRollback() {
        TinkerLog.i(TAG, "force rollback");
        // Makes the same cleanPatch call on the shell that the rollback paths in pushUpgrade and
        // onUpgradeComponentsSuccess use.
        TinkerApplicationHelper.cleanPatch(mApplicationLike);
    }

    //是否有进行热升级
    public String getUpgraded() {
        final String patchDirectoryPath = Tinker.with(mApplicationLike.getApplication()).getPatchDirectory().getAbsolutePath();
        File patchInfoLockFile = SharePatchFileUtil
                .getPatchInfoLockFile(patchDirectoryPath);
        File patchInfoFile = SharePatchFileUtil
                .getPatchInfoFile(patchDirectoryPath);
        try {
            // Reads patch info under its lock file. Returns newVersion when it is set and differs
            // from oldVersion: old "a" and new "b" give "b". Equal versions, no info, no
            // newVersion or any read error give null.
            SharePatchInfo info = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
            if (info != null && !ShareTinkerInternals.isNullOrNil(info.newVersion)) {
                return !TextUtils.equals(info.oldVersion, info.newVersion) ? info.newVersion : null;
            }
        } catch (Throwable throwable) {
            TinkerLog.printErrStackTrace(TAG, throwable, "hasUpgrade() exception:");
        }
        return null;
    }

    /**
     * synchronized, so requests from push, pull and the delayed retry go out one at a time. The
     * encryption flag is reapplied from the config before each request, and event 200 is reported
     * after the client takes the request.
     */
    public synchronized void upgrade() {
        UpgradeParam request = buildUpgradeParam();
        mUpgradeClient.setEnableEncrypt(mConfig.isEnableEncrypt());
        mUpgradeClient.upgrade(request);

        EventReporter.request(200);
    }

    private void buildUpgradeClient() {
        mUpgradeClient = new UpgradeClient();
        mUpgradeClient.setSilentDownload(false);
        mUpgradeClient.setUpgradeCallback(this);
        mUpgradeClient.setDownloadCallback(this);
    }

    private UpgradeParam buildUpgradeParam() {
        ComponentParam componentParam = new ComponentParam.Builder()
                .setName("deployment")
                .setVersion("0.0.0.0")
                .build();

        UpgradeParam request = new UpgradeParam.Builder()
                .setAppVersion(mConfig.getAppVer())
                .setChildVersion(mConfig.getChildVer())
                .setProductId(mConfig.getProductId())
                .setLanguage(mConfig.getLanguage())
                .setBid(mConfig.getBid())
                .setPfid(mConfig.getPfid())
                .setUtdid(mConfig.getUtdid())
                .setUpgradeType(3)
                .setComponentRequest(componentParam)
                .build();

        // Only a non-empty URL overrides the request's server address.
        if (!TextUtils.isEmpty(mConfig.getUpgradeServerUrl())) {
            request.setServerUrl(mConfig.getUpgradeServerUrl());
        }
        // getCustomKeyValues returns the config's own map, so the "dv" put here stays in that map
        // and is overwritten with the current dv on each request.
        final Map<String, String> customKeyValues = mConfig.getCustomKeyValues();
        customKeyValues.put("dv", getDeployDv());
        request.setCustomKeyValues(customKeyValues);
        return request;
    }

    @Override
    public void pushUpgrade(UpgradeDeployMsg msg, int pushType) {
        final String dv = getDeployDv();
        if (!msg.getReceivers().contains(dv)) {
            TinkerLog.w(TAG, "push upgrade load dv:%s, receivers:%s", dv, msg.getReceivers().toString());
            return;
        }

        if (TextUtils.equals("rollback", msg.getAction())) {
            if (TextUtils.equals("base", msg.getRollback())) {
                TinkerLog.i(TAG, "rollback:%s by %s", dv, String.valueOf(pushType));
                TinkerApplicationHelper.cleanPatch(mApplicationLike);
            }
        } else if (TextUtils.equals("upgrade", msg.getAction())) {
            upgrade();
        } else {
            TinkerLog.e(TAG, "deploy msg is invalid.");
        }
    }

    @Override
    public void pullUpgrade() {
        upgrade();
    }

    @Override
    public void onUpgradeComponentsSuccess(UpgradeParam request, Map<String, IUpgradeResponse> deployMap) {
        IUpgradeResponse appUpgradeResponse = deployMap.get(DEPLOYMENT_NAME);
        if (appUpgradeResponse != null) {
            final String rollback = appUpgradeResponse.getCustomValueByKey("rollback");
            if (!TextUtils.isEmpty(rollback)) {
                TinkerLog.i(TAG, "upgrade response rollback type:" + rollback);
                TinkerApplicationHelper.cleanPatch(mApplicationLike);
                EventReporter.request(203);
                return;
            }

            if (appUpgradeResponse.isCutPeak()) {
                EventReporter.request(204);
                TinkerLog.w(TAG, "upgrade cut peak, request later");
                // Runs upgrade() again with 600 * 1000 = 600000 passed as the delay. Because every
                // cut-peak response schedules another retry, this repeats for as long as responses
                // keep cutting peak.
                ThreadManager.postDelayed(1, new Runnable() {
                    @Override
                    public void run() {
                        upgrade();
                    }
                }, 600 * 1000);
            } else {
                if (appUpgradeResponse.hasNewVersion()) {
                    EventReporter.request(201);

                    // Skips the download when patch info already names this md5 as its new version
                    // and does not mark it for removal.
                    if (hasUpgraded(appUpgradeResponse.getMd5())) {
                        TinkerLog.i(TAG, "hasUpgraded but not restart.");
                        return;
                    }
                    EventReporter.download(300);
                    mUpgradeClient.startDownload(appUpgradeResponse);
                } else {
                    EventReporter.request(202);
                }
            }
        }
    }

    /**
     * The caller passes the response md5, which is compared with the newVersion stored in patch
     * info. Any read error counts as not upgraded.
     */
    private boolean hasUpgraded(String newVersion) {
        final String patchDirectoryPath = Tinker.with(mApplicationLike.getApplication()).getPatchDirectory()
                .getAbsolutePath();
        File patchInfoLockFile = SharePatchFileUtil
                .getPatchInfoLockFile(patchDirectoryPath);
        File patchInfoFile = SharePatchFileUtil
                .getPatchInfoFile(patchDirectoryPath);
        try {
            SharePatchInfo info = SharePatchInfo.readAndCheckPropertyWithLock(patchInfoFile, patchInfoLockFile);
            if (info != null && !ShareTinkerInternals.isNullOrNil(info.newVersion)) {
                return !info.isRemoveNewVersion && TextUtils.equals(newVersion, info.newVersion);
            }
        } catch (Throwable throwable) {
            TinkerLog.printErrStackTrace(TAG, throwable, "hasUpgrade() exception:");
        }
        return false;
    }

    @Override
    public void onUpgradeAppSuccess(UpgradeParam request, IUpgradeResponse response) {
    }

    @Override
    public void onUpgradeFail(UpgradeParam request, final int errorCode, String msg) {
        // Reports the failure event together with the SDK's error code.
        EventReporter.requestFail(205, errorCode);
    }

    @Override
    public void deployFile(File file) {
    }

    @Override
    public void onDownloadProcess(IUpgradeResponse response, File file, float percent) {
    }

    @Override
    public void onDownloadSuccess(IUpgradeResponse response, File file) {
        EventReporter.download(301);

        // Passes the file path to Tinker, which patches it and reports through the
        // UpgradePatchResultService class given to install() in init().
        TinkerInstaller.onReceiveUpgradePatch(mApplicationLike.getApplication(), file.getAbsolutePath());
    }

    @Override
    public void onDownloadFail(IUpgradeResponse response, int errorCode, String errorMsg) {
        // Reports the download failure event together with the SDK's error code.
        EventReporter.downloadFail(302, errorCode);
    }
}
