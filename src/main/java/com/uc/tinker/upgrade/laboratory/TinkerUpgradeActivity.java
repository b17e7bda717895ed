/*
 * Runs a patch deployment screen that gets a patch file and applies it with Tinker, showing
 * progress as text. The launching intent picks the source: UPGRADE_ACTION_FAST copies a bundled
 * asset into external storage, and UPGRADE_ACTION_URL downloads the file with UcDownloader. Every
 * step is a message to mLocalHandler on the main looper. The flow is extract or download, then
 * deploy, then finish. Only the check and tryPatch step runs on a ThreadManager worker. That
 * worker reaches the UI only by posting MSG_TIPS and MSG_DEPLOY_FINISH back, and the finish
 * message swaps in a result layout with an errno and a text.
 */
package com.uc.tinker.upgrade.laboratory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;
import com.uc.tinker.upgrade.R;
import com.uc.tinker.upgrade.TinkerManager;
import com.uc.tinker.upgrade.util.FileUtil;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;
import java.util.HashMap;

/**
 * Handles clicks for both the cancel button in the progress layout and the finish button in the
 * result layout.
 */
public class TinkerUpgradeActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key for the patch URL, read only when the action is UPGRADE_ACTION_URL.
     */
    public static final String PKG_DWN_URL = "dwn_url";
    /**
     * Intent extra key for the action; a missing value reads as -1, which matches neither action,
     * so the activity finishes.
     */
    public static final String UPGRADE_ACTION = "action";
    public static final int UPGRADE_ACTION_FAST = 0;
    public static final int UPGRADE_ACTION_URL = 1;

    private static final String TAG = "Tinker." + TinkerUpgradeActivity.class.getSimpleName();
    /**
     * Message codes for mLocalHandler. For MSG_DEPLOY_PKG, arg1 holds the source action; for
     * MSG_DEPLOY_FINISH, arg1 holds the errno.
     */
    private static final int MSG_TIPS = 0;
    private static final int MSG_DWN_PKG = 1;
    private static final int MSG_DEPLOY_PKG = 2;
    private static final int MSG_DEPLOY_FINISH = 3;
    private static final int MSG_EXTRACT_FAST_PACKAGE = 4;

    /**
     * Errno shown when the URL action arrives with a null or empty URL.
     */
    private static final int ERR_URL_EMPTY = -300;
    /**
     * The download target lives in mDownloadDir under this fixed name, so onDownloadTaskSuccess
     * can rebuild its path without asking the task.
     */
    private static final String DWN_FILE_NAME = "deployment.apk";

    /**
     * File name under getExternalFilesDir(null) that handleExtractPkg writes the bundled asset to.
     */
    private static final String EXTRACT_FILE_NAME = "86e2f54411c3c69566bf3897fb900ead.temp";

    private static final String TIPS_START_INSTALL = "start patch...";
    private static final String TIPS_INSTALL_CHECK = "patch check pkg";
    private static final String TIPS_INSTALL_RESULT = "patch result";
    private static final String TIPS_DWN_START = "dwn pkg start";
    private static final String TIPS_DWN_PROCESS = "dwn pkg percent";
    private static final String TIPS_DWN_SUCCESS = "dwn pkg success";
    private static final String TIPS_EXTRACT_SUCCESS = "extract success.";
    private static final String TIPS_EXTRACT_EXCEPTION = "extract fast pkg exception.";
    private static final String TIPS_EXTRACT_NOT_FOUND = "extract, but no found fast pkg exist. deploy fail.";

    private TextView mTipsTextView;
    /**
     * Set in onCreate to a subfolder of the app's internal files dir, before any download message
     * is sent.
     */
    private String mDownloadDir;
    /**
     * Bound to the main looper, so views are touched here even when messages come from the
     * download callbacks or the patch worker thread.
     */
    private Handler mLocalHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_DWN_PKG:
                    handleDwnPkg((String)message.obj);
                    break;

                case MSG_TIPS:
                    mTipsTextView.setText((String) message.obj);
                    break;

                case MSG_DEPLOY_PKG:
                    handleInstallPkg(message.arg1, (String)message.obj);
                    break;

                case MSG_DEPLOY_FINISH:
                    handleDeployFinish(message.arg1, (String)message.obj);
                    break;

                case MSG_EXTRACT_FAST_PACKAGE:
                    handleExtractPkg();
                    break;

                default:
                    TinkerLog.e(TAG, "unknown msg.what = " + message.what);
                    break;
            }
        }
    };

    /**
     * Picks the flow from the intent action and queues its first message instead of running it
     * inline.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tinker_upgrade);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        mTipsTextView = (TextView) findViewById(R.id.update_tips);
        mDownloadDir = getFilesDir() + File.separator + "deploy_test_dwn";
        TinkerLog.i(TAG, "onCreate.");
        int action = getIntent().getIntExtra(UPGRADE_ACTION, -1);
        if (action == UPGRADE_ACTION_FAST) {
            TinkerLog.i(TAG, "upgrade action fast");
            mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_EXTRACT_FAST_PACKAGE));
        } else if (UPGRADE_ACTION_URL == action) {
            TinkerLog.i(TAG, "upgrade action url");
            // The downloader must be initialised before handleDwnPkg builds a UcDownloadTask.
            UcDownloader.init(this);
            String url = getIntent().getStringExtra(PKG_DWN_URL);
            if (!TextUtils.isEmpty(url)) {
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DWN_PKG, url));
            } else {
                TinkerLog.e(TAG, "dwn_url is empty.");
                // Goes straight to the result screen with ERR_URL_EMPTY, skipping download and
                // deploy.
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH,
                        ERR_URL_EMPTY, 0, "download url is empty."));
            }
        } else {
            TinkerLog.e(TAG, "unknown action:" + action);
            finish();
        }
    }

    /**
     * Cancel also kills this process after finish(), so any download or patch still in flight
     * stops with it. The finish button only closes the activity.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_button) {
            TinkerLog.i(TAG, "cancel deploy from url test");
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (view.getId() == R.id.result_finish_button){
            TinkerLog.i(TAG, "finish deploy from url");
            finish();
        }
    }

    /**
     * Starts an asynchronous download. Only the started, progress, success and failed callbacks do
     * anything, and success and failure each post exactly one follow-up message.
     */
    private void handleDwnPkg(String url) {
        TinkerLog.i(TAG, "handleDwnPkg, url:" + url);
        final CreateTaskInfo info = new CreateTaskInfo(url, mDownloadDir, DWN_FILE_NAME);
        // Sets the exist-file policy to REUSE, for when deployment.apk is already in mDownloadDir
        // from an earlier run.
        info.existFileOperation = CreateTaskInfo.ExistFileOperation.REUSE;
        UcDownloadTask downloadTask = new UcDownloadTask(info, new UcDownloadTask.IDownloadTaskCallback() {
            @Override
            public void onDownloadTaskStarted(UcDownloadTask ucDownloadTask) {
                TinkerLog.i(TAG, "onDownloadTaskStarted.");
                changeTips(TIPS_DWN_START);
            }

            @Override
            public void onDownloadTaskPause(UcDownloadTask ucDownloadTask) {
            }

            @Override
            public void onDownloadTaskRetry(UcDownloadTask ucDownloadTask, int retryCount) {

            }

            @Override
            public void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed) {
                long totalSize = task.getTotalSize();
                long currSize = task.getCurSize();
                TinkerLog.i(TAG, "onDownloadTaskSpeedChanged, totalSize:" + totalSize
                        + ", currSize:" + currSize);
                // Shows a fraction, not a percentage: 512 of 2048 bytes shows "dwn pkg percent :
                // 0.25".
                changeTips(TIPS_DWN_PROCESS + " : " + String.valueOf((float)currSize / (float)totalSize));
            }

            @Override
            public void onDownloadTaskRedirect(UcDownloadTask task, String redirectUrl) {
            }

            // Returning false leaves the worker retry decision to the downloader.
            @Override
            public boolean onInterceptDownloadWorkerRetry(UcDownloadTask ucDownloadTask,
                                                          DownloadWorker downloadWorker, int errorCode) {
                return false;
            }

            @Override
            public void onDownloadTaskResponse(UcDownloadTask ucDownloadTask, boolean firstResp, int respCode,
                                               HashMap<String, String> hashMap) {

            }

            @Override
            public void onDownloadTaskSuccess(UcDownloadTask task) {
                File downloadFile = new File(mDownloadDir, DWN_FILE_NAME);
                TinkerLog.i(TAG, "onDownloadTaskSuccess.");
                changeTips(TIPS_DWN_SUCCESS);
                // arg1 = UPGRADE_ACTION_URL, so handleInstallPkg will not create the fast-deploy
                // flag file.
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(
                        MSG_DEPLOY_PKG, UPGRADE_ACTION_URL, 0, downloadFile.getAbsolutePath()));
            }

            @Override
            public void onDownloadTaskFailed(UcDownloadTask task) {
                TinkerLog.e(TAG, "onDownloadTaskFailed, errorCode:" + task.getLastError()
                        + ", msg:" + task.getLastExceptionMessage());
                // The downloader's last error code becomes the errno on the result screen.
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH,
                        task.getLastError(), 0, task.getLastExceptionMessage()));
            }

            @Override
            public void onDownloadTaskResume(UcDownloadTask ucDownloadTask) {

            }

            @Override
            public void onTargetFileExist(CreateTaskInfo createTaskInfo) {

            }

            @Override
            public void onDownloadTaskUpdateSegmentType(UcDownloadTask ucDownloadTask, int segmentType) {

            }
        });
        downloadTask.start();
    }

    /**
     * installFrom is the action that produced patchPath (arg1 of MSG_DEPLOY_PKG). The check and
     * the patch run on a ThreadManager thread, not the main thread.
     */
    private void handleInstallPkg(final int installFrom, final String patchPath) {
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                LabPatchListener patchListener = new LabPatchListener(TinkerUpgradeActivity.this);
                // A nonzero result is passed on as the errno and stops the deploy before Tinker is
                // touched.
                int ret = patchListener.checkPatchPkg(patchPath);
                if (0 == ret) {
                    changeTips(TIPS_INSTALL_CHECK + " ok");
                } else {
                    TinkerLog.e(TAG, "patch from url, check pkg fail.");
                    changeTips(TIPS_INSTALL_CHECK + " fail");
                    mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH,
                            ret, 0, buildInfo(ret, "check package fail.")));
                    return;
                }
                // These defaults stay only when tryPatch returns false and the reporter recorded
                // no errno.
                int errno = LabPatchReporter.ERRNO_UNDEFINE;
                String msg = "undefine";
                boolean result = false;
                PatchResult patchResult = new PatchResult();
                LabPatchReporter reporter = new LabPatchReporter();
                try {
                    TinkerLog.i(TAG, "start patch from url...");
                    changeTips(TIPS_START_INSTALL);
                    // The reporter is attached only for this tryPatch call, so its errno and
                    // errMsg describe this attempt.
                    TinkerManager.getInstance().attachPatchReporter(reporter);
                    long startTime = SystemClock.elapsedRealtime();
                    result = TinkerManager.getInstance().getUpgradePatchProcessor().tryPatch(
                            TinkerUpgradeActivity.this, patchPath, patchResult);
                    // costTime is set only when tryPatch returns, not when it throws.
                    patchResult.costTime = SystemClock.elapsedRealtime() - startTime;
                } catch (Throwable throwable) {
                    errno = -1000;
                    msg = "patch result exception:" + throwable.toString();
                    TinkerLog.printErrStackTrace(TAG, throwable, "patch from url exception ");
                } finally {
                    // Runs after success, failure or a throw: the reporter is detached and
                    // patchPath goes to FileUtils.delete, whatever the source.
                    TinkerManager.getInstance().detachPatchReporter();
                    FileUtils.delete(patchPath);
                }

                // Priority: success gives errno 0. Otherwise a reporter errno replaces both the
                // default and the -1000 from a caught throwable. Only when neither applies does
                // "undefine" or the exception text survive.
                if (result) {
                    msg = "patch success, cost:" + patchResult.costTime;
                    errno = 0;
                    // 0 is UPGRADE_ACTION_FAST, so only deploys from the bundled asset leave the
                    // flag file in the app data dir.
                    if (installFrom == 0) {
                        // flag file marking that the fast deploy has been done
                        try {
                            File flagFile = new File(getApplicationInfo().dataDir,
                                    "5a30eabb5c25209920c7bb60972e5a87");
                            flagFile.createNewFile();
                        } catch (Exception e) {
                            TinkerLog.printErrStackTrace(TAG, e,
                                    "create deploy fast flag file exception");
                        }
                    }
                } else if (LabPatchReporter.ERRNO_UNDEFINE != reporter.errno) {
                    errno = reporter.errno;
                    msg = reporter.errMsg;
                }
                // Every path that passed the package check ends with exactly one
                // MSG_DEPLOY_FINISH.
                TinkerLog.i(TAG, "deploy finish, errno = " + errno + ", msg:" + msg);
                mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_FINISH, errno,
                        0, buildInfo(errno, msg)));
            }
        });
    }

    /**
     * Replaces the progress layout, so mTipsTextView belongs to the old view tree from here on. A
     * late MSG_TIPS would set text on a view no longer shown.
     */
    private void handleDeployFinish(int errno, String info) {
        setContentView(R.layout.upgrade_result);
        findViewById(R.id.result_finish_button).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.deploy_result_textView);
        // Only errno 0 shows the success label. Every nonzero code, including positive ones from
        // checkPatchPkg, shows the failure label.
        if (errno == 0) {
            textView.setText("成功");
        } else {
            textView.setText("失败");
        }
        textView = (TextView) findViewById(R.id.deploy_info_textView);
        textView.setText(info);
    }

    /**
     * Runs on the main thread, so the asset copy blocks the UI until it returns.
     */
    private void handleExtractPkg() {
        File file = new File(getExternalFilesDir(null), EXTRACT_FILE_NAME);
        try {
            FileUtil.extractFromAsset(this, "31d4541b8e926a24f0c9b835b68cfdf3.temp", file);
        } catch (Exception e) {
            changeTips(TIPS_EXTRACT_EXCEPTION + " msg:" + e.getMessage());
            return;
        }

        // A copy can end without an exception and still leave no file, so existence is checked
        // before deploying.
        if (!file.exists()) {
            changeTips(TIPS_EXTRACT_NOT_FOUND);
            return;
        }
        changeTips(TIPS_EXTRACT_SUCCESS);
        // arg1 = UPGRADE_ACTION_FAST (0), which later makes handleInstallPkg write the fast-deploy
        // flag file on success.
        mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_DEPLOY_PKG,
                UPGRADE_ACTION_FAST, 0, file.getAbsolutePath()));
    }

    /**
     * Safe to call from any thread, since it only posts to the main-looper handler.
     */
    private void changeTips(String tips) {
        mLocalHandler.sendMessage(mLocalHandler.obtainMessage(MSG_TIPS, tips));
    }

    /**
     * Example: errno -1000 with an exception message gives "errno = -1000" on one line and the
     * message on the next.
     */
    private String buildInfo(int errno, String msg) {
        return "errno = " + errno + "\n" + msg;
    }
}
