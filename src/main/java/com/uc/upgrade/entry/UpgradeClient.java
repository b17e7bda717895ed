/*
 * Runs the upgrade check and the download of the resulting packages for a host app, built on
 * UpgradeManager for the request and UcDownloader for file transfer. Static init must run first to
 * install logging and the application context, then each instance wires a default header-wrapping
 * encrypt handler into its manager, registers for network changes and sets up no-op callbacks.
 * upgrade() hands results to the inner UpgradeCallback, which turns protocol replies into
 * UpgradeResponse objects, passes them to the client callback and, when silent download is on,
 * calls startDownload. startDownload checks the URL, network, the server's wifi limit, that the
 * path stays inside the download directory, and whether a file with a matching MD5 already exists,
 * before starting a task whose DownloadTaskCallback verifies the MD5 again. Tasks that fail while
 * offline go to a recover list that notifyNetworkStateChange drains when the network returns.
 */
package com.uc.upgrade.entry;

import android.content.Context;
import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;
import com.uc.platform.base.PlatformInnerAPI;
import com.uc.platform.base.log.PlatformLog;
import com.uc.upgrade.EventStat;
import com.uc.upgrade.Logger;
import com.uc.upgrade.pb.UpgradeProtocol;
import com.uc.upgrade.sdk.IComponentParam;
import com.uc.upgrade.sdk.IUpgradeCallbackInternal;
import com.uc.upgrade.sdk.IUpgradeParam;
import com.uc.upgrade.sdk.UpgradeManager;
import com.uc.upgrade.sdk.net.INetworkStateChangeObserver;
import com.uc.upgrade.sdk.net.NetworkStateChangeReceiver;
import com.uc.upgrade.sdk.net.NetworkUtil;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.thread.ThreadManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 业务模块调用升级入口
 */
public class UpgradeClient implements INetworkStateChangeObserver {
    private static final String TAG = "upgrade." + UpgradeClient.class.getSimpleName();

    private static final int DEFAULT_DWN_RETRY = 4;

    /**
     * When true, onSuccess calls startDownload itself for every response that reports a new
     * version, right after the client callback returns.
     */
    private boolean mSilentDownload = false;

    /**
     * One flag for the whole client, overwritten by each startDownload from that response's
     * net_type; notifyNetworkStateChange reads it to decide whether a reconnect may resume
     * recorded tasks.
     */
    private boolean mOnlyWifiDownload = false;

    /**
     * Base for the containment check in startDownload and for rebuilding file paths in
     * DownloadTaskCallback, which reads the current value when each event arrives.
     */
    private String mDownloadDir;

    /**
     * Passed to setMaxRetryCount on each new UcDownloadTask; the constructor sets it to 4.
     */
    private int mDownloadRetry;

    /**
     * Responses whose download failed while offline; it is only accessed through the synchronized
     * methods below, so the lock is this client instance.
     */
    private List<IUpgradeResponse> mRecoverDownloadTask = new ArrayList<>();

    /**
     * Static, so it is shared by every instance and holds whatever the last init call stored.
     */
    private static Context sApplicationContext;

    private UpgradeManager mUpgradeManager;

    /**
     * Installed into the manager by the constructor and replaced only through setEncryptHandler.
     */
    private IEncryptHandler mDefaultEncryptHandler = new IEncryptHandler() {
        @Override
        public byte[] encryptData(boolean isEnableZip, byte[] body) {
            // Prefixes the body with a 16-byte header that has fixed values at bytes 0, 1 and 3;
            // byte 2 records whether the body went through PlatformInnerAPI.encrypt. A 100-byte
            // body gives a 116-byte result, and any exception, including a null body, gives null.
            try {
                //16字节的协议头，后接body内容
                byte[] encryptProtlo = new byte[16];
                Arrays.fill(encryptProtlo, (byte) 0);
                encryptProtlo[0] = (byte) 0x5f;
                encryptProtlo[1] = 0x00;
                if (isEnableZip) {
                    Logger.i(TAG, "encrypt upgrade data");
                    encryptProtlo[2] = 0x1f;
                    byte[] encryptData = PlatformInnerAPI.encrypt(body);
                    body = encryptData;
                } else {
                    Logger.i(TAG, "upgrade data no encrypt");
                    encryptProtlo[2] = 0x00;
                }
                encryptProtlo[3] = (byte) 0xce;
                // Allocated after the optional encryption, so the length is that of the encrypted
                // body.
                byte[] newBody = new byte[body.length + 16];
                System.arraycopy(encryptProtlo, 0, newBody, 0, 16);
                System.arraycopy(body, 0, newBody, 16, body.length);
                return newBody;
            } catch (Exception e) {
                Logger.printStackTrace(TAG, e, "encrypt exception.");
                return null;
            }
        }

        @Override
        public byte[] decryptData(byte[] body) {
            // Reads the same 16-byte header: byte 1 equal to 0x01 asks for gunzip, byte 2 equal to
            // 0x1f asks for decryption. The payload is everything after the header, so a 40-byte
            // input yields 24 bytes. A null body throws, because body.length is read before any
            // check.
            int headerSize = 16;
            if (body.length < headerSize) {
                Logger.e(TAG, "decryptData headerSize < 16, illegal.");
                return null;
            }
            if (!((byte) 0x60 == body[0]) && !((byte) 0xd0 == body[3])) {
                Logger.e(TAG, "decryptData, found byte[0],byte[3] is illegal.");
                return null;
            }
            boolean isEnableZip = (byte) 0x01 == body[1];
            boolean isEnableEncrypt = (byte) 0x1f == body[2];
            byte[] data = new byte[body.length - headerSize];
            System.arraycopy(body, headerSize, data, 0, data.length);

            // Decryption runs before gunzip, so a payload that is both encrypted and zipped is
            // decrypted first and then decompressed.
            if (isEnableEncrypt) {
                Logger.i(TAG, "wsg encrypt data");
                try {
                    data = PlatformInnerAPI.decrypt(data);
                } catch (Exception e) {
                    Logger.printStackTrace(TAG, e, "decrypt exception.");
                    data = null;
                }
            } else {
                Logger.i(TAG, "data no encrypt");
            }
            // A failed decryption leaves data null, and the null check keeps it from reaching
            // unZipData.
            if (data != null && isEnableZip) {
                Logger.i(TAG, "upgrade data zip");
                data = unZipData(data);
            }
            return data;
        }
    };

    private IUpgradeCallback mUpgradeCallback;

    private IDownloadCallback mDownloadCallback;

    /**
     * Reads sApplicationContext for UcDownloader and the files directory, so static init must have
     * run before any instance is built.
     */
    public UpgradeClient() {
        mUpgradeManager = new UpgradeManager();
        //需要设置具体的加密实现类
        mUpgradeManager.setEncryptHandler(mDefaultEncryptHandler);

        //用于检测网络变化，当从无网转为有网时，检查-升级下载的任务列表中是否有记录，用于下载恢复
        NetworkStateChangeReceiver.getInstance().attach(this);
        //初始化下载库
        UcDownloader.init(sApplicationContext);
        // Same value as the unused DEFAULT_DWN_RETRY constant; setDownloadRetry changes it for
        // tasks started afterwards.
        mDownloadRetry = 4;
        // The default is a sub-folder of the app's private files directory, e.g.
        // <filesDir>/upgrade_path.
        mDownloadDir = sApplicationContext.getFilesDir() + File.separator + "upgrade_path";
        Logger.i(TAG, "default download path:" + mDownloadDir);
        //初始化一个空实现，防止业务方没有注册时，回调空指针异常
        mUpgradeCallback = new IUpgradeCallback() {

            @Override
            public void onUpgradeAppSuccess(UpgradeParam param, IUpgradeResponse response) {

            }

            @Override
            public void onUpgradeComponentsSuccess(UpgradeParam param, Map<String, IUpgradeResponse> responses) {

            }

            @Override
            public void onUpgradeFail(UpgradeParam param, int errorCode, String message) {

            }
        };

        //初始化一个空实现，防止业务方没有注册时，回调空指针异常
        mDownloadCallback = new IDownloadCallback() {

            @Override
            public void onDownloadProcess(IUpgradeResponse response, File saveFile, float downloadProcess) {

            }

            @Override
            public void onDownloadSuccess(IUpgradeResponse response, File saveFile) {

            }

            @Override
            public void onDownloadFail(IUpgradeResponse response, int errorCode, String msg) {

            }
        };
    }


    /**
     * 上下文初始化
     * @param applicationContext 上下文
     */
    public static void init(Context applicationContext) {
        //内部日志/网络/上下文工具初始化接入
        Logger.setLoggerImpl(new ILogger() {

            // Forwards each level to the matching PlatformLog method; Logger is static, so this
            // affects every client and setLogImp can replace it.
            @Override
            public void i(String tag, String msg) {
                PlatformLog.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                PlatformLog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                PlatformLog.e(tag, msg);
            }

            @Override
            public void printStackTrace(String tag, Throwable e, String msg) {
                PlatformLog.printErrStackTrace(tag, e, msg);
            }
        });
        // Stored after the logger is installed; NetworkUtil and NetworkStateChangeReceiver receive
        // the same context that the constructor later uses.
        sApplicationContext = applicationContext;
        NetworkUtil.init(sApplicationContext);
        NetworkStateChangeReceiver.init(sApplicationContext);
    }

    public void setLogImp(ILogger logImp) {
        // A null logger is ignored and the previous implementation stays in place.
        if (null != logImp) {
            Logger.setLoggerImpl(logImp);
        }
    }

    public void setEncryptHandler(IEncryptHandler encryptHandler) {
        // No null check here; the handler goes straight to the manager.
        mUpgradeManager.setEncryptHandler(encryptHandler);
    }

    /**
     * 是否开启静默下载
     * @param silentDownload 是否静默下载
     */
    public void setSilentDownload(boolean silentDownload) {
        this.mSilentDownload = silentDownload;
    }

    /**
     * 设置下载地址
     * @param downloadDir 下载存放的目录地址
     */
    public void setDownloadDir(String downloadDir) {
        this.mDownloadDir = downloadDir;
    }

    public void setDownloadRetry(int downloadRetry) {
        this.mDownloadRetry = downloadRetry;
    }

    /**
     * 设置升级结果的回调接口
     * @param callback 升级结果的回调接口
     */
    public void setUpgradeCallback(IUpgradeCallback callback) {
        // A null callback is ignored, so the no-op default or the previously set callback stays.
        if (null != callback) {
            this.mUpgradeCallback = callback;
        }
    }

    /**
     * 设置下载过程中的回调接口
     * @param callback 下载过程回调接口
     */
    public void setDownloadCallback(IDownloadCallback callback) {
        if (null != callback) {
            this.mDownloadCallback = callback;
        }
    }

    /**
     * 是否开启加密
     * @param enableEncrypt 是否开启加密
     */
    public void setEnableEncrypt(boolean enableEncrypt) {
        mUpgradeManager.setEnableEncrypt(enableEncrypt);
    }

    /**
     * 删除一个对应的任务
     * @param response 待删除的升级信息内容
     */
    public synchronized void cancelRecoverDownload(IUpgradeResponse response) {
        // Throws on a null response because getName is read first; the stat is reported even when
        // the response was not in the list, since the return value of remove is ignored.
        Logger.i(TAG, "cancel recover download task:" + response.getName());
        mRecoverDownloadTask.remove(response);
        EventStat.downloadFail(response, 308);
    }

    private synchronized boolean hasRecoverDownloadTask() {
        return !mRecoverDownloadTask.isEmpty();
    }

    private synchronized void recordDownloadTask(IUpgradeResponse response) {
        mRecoverDownloadTask.add(response);
    }

    private synchronized List<IUpgradeResponse> getRecoverDownloadTask() {
        // Copies and clears in one locked step, so concurrent drains never hand out the same task
        // twice; a task that fails offline again is re-added by onDownloadTaskFailed.
        List<IUpgradeResponse> responses = new ArrayList<>(mRecoverDownloadTask);
        mRecoverDownloadTask.clear();
        return responses;
    }

    /**
     * 升级命令执行入口
     * @param param 请求参数
     */
    public void upgrade(UpgradeParam param) {
        // Offline requests never reach the manager: the client callback gets code 103
        // synchronously and both request stats are recorded.
        Logger.i(TAG, "--> upgrade, param:" + param.toString());
        EventStat.request(param, 100);
        if (NetworkUtil.isNetworkConnected()) {
            // A fresh UpgradeCallback is installed before every request so the manager reports to
            // this client.
            mUpgradeManager.setUpgradeInternal(new UpgradeCallback());
            mUpgradeManager.upgrade(param);
        } else {
            Logger.e(TAG, "upgrade --> not net connection.");
            mUpgradeCallback.onUpgradeFail(param, 103, "no net connection");
            EventStat.request(param, 101);
        }
    }

    /**
     * 开始执行下载流程
     * @param response 要下载的内容，调用升级后的回调接口中获取
     */
    public void startDownload(IUpgradeResponse response) {
        // Checks run in a fixed order: null response, empty URL, no network, server wifi limit,
        // path outside the directory, existing file with matching MD5; each failure reports
        // through mDownloadCallback and returns before any task is created.
        if (null == response) {
            Logger.e(TAG, "startDownload get null upgradeResponse argument!");
            mDownloadCallback.onDownloadFail(null, 300, "startDownload(upgradeResponse = null)");
            return;
        }
        if (TextUtils.isEmpty(response.getDownloadUrl())) {
            Logger.e(TAG, "startDownload download url is empty.");
            //下载链接为空
            mDownloadCallback.onDownloadFail(response, 301, "download url is empty");
            EventStat.download(response, 303);
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            //无网络情况下不允许下载
            Logger.e(TAG, "download no net connection");
            mDownloadCallback.onDownloadFail(response, 304, "download no net connection");
            EventStat.download(response, 304);
            return;
        }
        // A net_type of "2" sets the wifi-only flag before the wifi check, so the flag stays set
        // even when this call fails here; any other value, including null, clears it.
        String netType = response.getCustomValueByKey("net_type");
        if ("2".equals(netType)) {
            mOnlyWifiDownload = true;
            if (!NetworkUtil.isWifiNetwork()) {
                Logger.e(TAG, "server limit wifi download type:" + netType+", but not wifi network");
                mDownloadCallback.onDownloadFail(response, 307,
                        "server limit only wifi download but no wifi connection");
                EventStat.download(response, 309);
                return;
            }
        } else {
            mOnlyWifiDownload = false;
        }


        // The response name is joined to the download directory, and isInDownloadDir rejects names
        // whose resolved path leaves it; such failures reuse code 300, the same as a null
        // response.
        File downFile = new File(mDownloadDir, response.getName());
        if (!isInDownloadDir(downFile)) {
            Logger.e(TAG, "startDownload download file is outside download dir:" + response.getName());
            mDownloadCallback.onDownloadFail(response, 300, "invalid download file name");
            return;
        }
        // A file already present with the expected MD5 is reported as a success without any
        // network traffic.
        if (checkMd5(downFile, response.getMd5())) {
            Logger.w(TAG, "download file has exist:" + downFile.getAbsolutePath());
            mDownloadCallback.onDownloadSuccess(response, downFile);
            EventStat.download(response, 306);
            return;
        }
        CreateTaskInfo createTaskInfo = new CreateTaskInfo(response.getDownloadUrl(), mDownloadDir, response.getName());
        // REUSE lets the downloader work with a file already at the target path, which the MD5
        // check above has shown not to match.
        createTaskInfo.existFileOperation = CreateTaskInfo.ExistFileOperation.REUSE;
        createTaskInfo.expectFileSize = response.getSize();
        UcDownloadTask ucDownloadTask = new UcDownloadTask(createTaskInfo, new DownloadTaskCallback(response));
        ucDownloadTask.setMaxRetryCount(mDownloadRetry);
        ucDownloadTask.start();
        // The start stat is recorded after start() returns; completion and failure arrive later
        // through DownloadTaskCallback.
        EventStat.download(response, 300);
    }

    @Override
    public void notifyNetworkStateChange(boolean isConnect, int networkType) {
        // Recovery needs a connection, and when the last startDownload set the wifi-only flag,
        // networkType must also be 0; e.g. connected with flag set and type 1 gives false and
        // nothing resumes.
        boolean network = isConnect && (!mOnlyWifiDownload || networkType == 0);
        if(network && hasRecoverDownloadTask()){
            ThreadManager.post(1, new Runnable() {
                @Override
                public void run() {
                    // The list is drained inside the posted task, so entries recorded between the
                    // check above and this run are resumed too.
                    List<IUpgradeResponse> downloadTaskList = getRecoverDownloadTask();
                    for(IUpgradeResponse response: downloadTaskList){
                        Logger.i(TAG,"recover download task:"+ response.getName());
                        // Resumed tasks pass through every startDownload check again, including
                        // the MD5 short-circuit for files that finished earlier.
                        startDownload(response);
                        EventStat.download(response, 307);
                    }
                }
            });
        }
    }

    private boolean isInDownloadDir(File file) {
        try {
            // Canonical paths resolve "..", so with directory /files/upgrade_path a name of
            // "../x.apk" resolves to /files/x.apk and is rejected.
            String basePath = new File(mDownloadDir, ".").getCanonicalPath();
            // The trailing separator stops a sibling such as /files/upgrade_path2 from passing the
            // prefix test.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            Logger.printStackTrace(TAG, e, "resolve download file path fail.");
            // A path that cannot be resolved counts as outside the directory, so startDownload
            // refuses it.
            return false;
        }
    }

    private boolean checkMd5(File downFile, String matchMd5) {
        try {
            // A missing file or any Throwable while hashing gives false, so startDownload goes on
            // to download and the success callback reports a mismatch.
            if (downFile.exists()) {
                String md5 = FileUtils.getFileMD5String(downFile, 1000L);
                return TextUtils.equals(md5, matchMd5);
            }
        } catch (Throwable e) {
            Logger.printStackTrace(TAG, e, "check Md5 fail.");
        }
        return false;
    }

    private byte[] unZipData(byte[] data) {
        byte[] realData = null;
        // Null or empty input returns null rather than an empty array.
        if (null == data || 0 == data.length) {
            return realData;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[4096];
            int offset = -1;
            // Decompresses in 4 KB chunks until end of stream; a corrupt stream throws and the
            // method returns null.
            while ((offset = gunzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            gunzip.close();
            realData = out.toByteArray();
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realData;
    }

    /**
     * 升级请求接口
     */
    private class UpgradeCallback implements IUpgradeCallbackInternal {

        @Override
        public void onSuccess(IUpgradeParam requestParam, UpgradeProtocol.UpgRet response) {
            // Upgrade types 1 and 2 take the single-package branch and type 3 the component
            // branch; other types produce no callback at all.
            if (1 == requestParam.getUpgradeType()
                    || 2 == requestParam.getUpgradeType()) {
                UpgradeResponse upgradeResponse = new UpgradeResponse();
                // Only an update result of 1 fills in version, URL, size, MD5, notice and custom
                // values; any other result gives hasNewVersion false plus the cut-peak flag.
                if (1 == response.getUpdRst()) {
                    upgradeResponse.hasNewVersion = true;
                    upgradeResponse.publishType = response.getPublishType();
                    upgradeResponse.name = requestParam.getProductId();
                    upgradeResponse.version = response.getVersion();
                    upgradeResponse.downloadUrl = response.getUrl4();
                    upgradeResponse.size = response.getFullApkSize();
                    upgradeResponse.md5 = response.getMd5();
                    if (null != response.getPopup()) {
                        upgradeResponse.upgradeNotice = response.getPopup().getBody();
                    }
                    List<UpgradeProtocol.KeyValue> keyValues = response.getKeyValList();
                    // Later duplicate keys overwrite earlier ones in customKeyValues.
                    if (null != keyValues && !keyValues.isEmpty()) {
                        for (UpgradeProtocol.KeyValue keyValue : keyValues) {
                            upgradeResponse.customKeyValues.put(keyValue.getKey(), keyValue.getValue());
                        }
                    }
                } else {
                    upgradeResponse.hasNewVersion = false;
                    upgradeResponse.isCutPeak = isCutPeak(response);
                }
                Logger.i(TAG, "response app success, response:" + upgradeResponse);
                EventStat.responseSuccess(requestParam, upgradeResponse, 200);
                // The cast assumes the request was built from UpgradeParam; another IUpgradeParam
                // type would throw ClassCastException here.
                mUpgradeCallback.onUpgradeAppSuccess((UpgradeParam) requestParam, upgradeResponse);
                if (mSilentDownload && upgradeResponse.hasNewVersion) {
                    Logger.i(TAG, "silent download start for:" + upgradeResponse.getName());
                    startDownload(upgradeResponse);
                }
            } else if (3 == requestParam.getUpgradeType()) {
                List<IComponentParam> components = requestParam.getComponentsParam();

                Map<String, IUpgradeResponse> responseList = new HashMap<>();
                // Per-component responses are built only when the update result is 4 and the list
                // is non-empty; otherwise every requested component is reported without a new
                // version.
                if (4 == response.getUpdRst()
                        && (null != response.getCompRetList())
                        && !response.getCompRetList().isEmpty()) {
                    List<UpgradeProtocol.ComponentRet> componentUpgradeResponses = response.getCompRetList();
                    for (UpgradeProtocol.ComponentRet componentRet : componentUpgradeResponses) {
                        UpgradeResponse upgradeResponse = new UpgradeResponse();
                        upgradeResponse.hasNewVersion = true;
                        upgradeResponse.isCutPeak = false;
                        // Components carry no publish type, so -1 is stored for every entry.
                        upgradeResponse.publishType = -1;

                        upgradeResponse.name = componentRet.getName();
                        upgradeResponse.version =componentRet.getVerName();
                        upgradeResponse.downloadUrl =componentRet.getSecUrl();
                        upgradeResponse.size = componentRet.getSize();
                        upgradeResponse.md5 = componentRet.getMd5();

                        List<UpgradeProtocol.KeyValue> keyValues =componentRet.getKeyValList();
                        if (null != keyValues && !keyValues.isEmpty()) {
                            for (UpgradeProtocol.KeyValue keyValue : keyValues) {
                                upgradeResponse.customKeyValues.put(keyValue.getKey(), keyValue.getValue());
                            }
                        }
                        // The map is keyed by name, so two entries with the same name leave only
                        // the last, though EventStat still sees both.
                        responseList.put(upgradeResponse.name, upgradeResponse);
                        EventStat.responseSuccess(requestParam, upgradeResponse, 200);
                    }
                } else {
                    // Computed once and copied to every requested component, since the cut-peak
                    // marker sits on the whole reply.
                    boolean isCutPeak = isCutPeak(response);
                    for (IComponentParam item : components) {
                        UpgradeResponse upgradeResponse = new UpgradeResponse();
                        upgradeResponse.hasNewVersion = false;
                        upgradeResponse.isCutPeak = isCutPeak;
                        upgradeResponse.name = item.getName();
                        responseList.put(upgradeResponse.name, upgradeResponse);
                        EventStat.responseSuccess(requestParam, upgradeResponse, 200);
                    }
                }

                Logger.i(TAG, "response components success:" + responseList.toString());
                mUpgradeCallback.onUpgradeComponentsSuccess((UpgradeParam) requestParam, responseList);
                // Each entry with a new version starts its own download, so one reply can start
                // several tasks.
                if (mSilentDownload) {
                    for (IUpgradeResponse upgradeResponse : responseList.values()) {
                        if (upgradeResponse.hasNewVersion()) {
                            Logger.i(TAG, "silent download start for:" + upgradeResponse.getName());
                            startDownload(upgradeResponse);
                        }
                    }
                }
            }
        }

        @Override
        public void onFail(IUpgradeParam requestParam, int errorCode, String msg) {
            EventStat.responseFail(requestParam, errorCode, msg);
            Logger.e(TAG, "onFail, errorCode:" + errorCode + ", msg:" + msg);
            // Errors from the manager reach the client with their original code and message.
            mUpgradeCallback.onUpgradeFail((UpgradeParam) requestParam, errorCode, msg);
        }

        /**
         * Returns true only when some key is exactly "cutpeak" with the value exactly "true"; a
         * missing or empty key-value list gives false.
         */
        private boolean isCutPeak(UpgradeProtocol.UpgRet response) {
            List<UpgradeProtocol.KeyValue> keyValues = response.getKeyValList();
            if (null != keyValues && !keyValues.isEmpty()) {
                for (UpgradeProtocol.KeyValue keyValue : keyValues) {
                    if (TextUtils.equals(keyValue.getKey(), "cutpeak") && TextUtils.equals(keyValue.getValue(), "true")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 下载库执行内容
     */
    private class DownloadTaskCallback implements UcDownloadTask.IDownloadTaskCallback {

        /**
         * Each task gets its own callback, so the response stays tied to the task that downloads
         * it.
         */
        private IUpgradeResponse mUpgradeResponse;

        DownloadTaskCallback(IUpgradeResponse response) {
            this.mUpgradeResponse = response;
        }
        @Override
        public void onDownloadTaskSuccess(UcDownloadTask ucDownloadTask) {
            Logger.i(TAG, "onDownloadTaskSuccess, info:" + mUpgradeResponse.toString());
            // The path is rebuilt from the current mDownloadDir rather than stored with the task,
            // and the MD5 is checked again before success is reported.
            File downloadFile = new File(mDownloadDir, mUpgradeResponse.getName());
            if (checkMd5(downloadFile, mUpgradeResponse.getMd5())) {
                Logger.i(TAG, "onDownloadTaskSuccess, md5 check success.");
                mDownloadCallback.onDownloadSuccess(mUpgradeResponse, downloadFile);
                EventStat.download(mUpgradeResponse, 301);
            } else {
                Logger.e(TAG, "onDownloadTaskSuccess, md5 check fail");
                mDownloadCallback.onDownloadFail(mUpgradeResponse, 302, "download file md5 mismatch");
                EventStat.downloadFail(mUpgradeResponse, 302);
            }
        }

        @Override
        public void onDownloadTaskFailed(UcDownloadTask ucDownloadTask) {
            Logger.e(TAG, "onDownloadTaskFailed, info:" + mUpgradeResponse.toString() +
                    ", --> error:" + ucDownloadTask.getLastError() + ", msg:" + ucDownloadTask.getLastExceptionMessage());
            // The network state is read when the failure arrives: online failures pass the
            // library's own error on, offline ones are recorded so a reconnect can start them
            // again.
            if (NetworkUtil.isNetworkConnected()) {
                mDownloadCallback.onDownloadFail(mUpgradeResponse, ucDownloadTask.getLastError(), ucDownloadTask.getLastExceptionMessage());
                EventStat.downloadFail(mUpgradeResponse, ucDownloadTask.getLastError());
            } else {
                Logger.e(TAG, "network change disconnect, add this task to recover list.");
                recordDownloadTask(mUpgradeResponse);
                mDownloadCallback.onDownloadFail(mUpgradeResponse, 306, "net was disconnect");
                EventStat.downloadFail(mUpgradeResponse, 306);
            }
        }

        @Override
        public void onDownloadTaskStarted(UcDownloadTask ucDownloadTask) {
        }

        @Override
        public void onDownloadTaskSpeedChanged(UcDownloadTask ucDownloadTask, int speedBytesPerS) {
            // Progress is the fraction of bytes received; for example 512 of 2048 bytes gives
            // 0.25. With a total size of 0, float division yields NaN or Infinity instead of
            // throwing.
            long totalSize = ucDownloadTask.getTotalSize();
            long currSize = ucDownloadTask.getCurSize();
            Logger.i(TAG, "onDownloadTaskSpeedChanged, totalSize:" + totalSize + ", currSize:" + currSize);
            File saveFile = new File(mDownloadDir, mUpgradeResponse.getName());
            mDownloadCallback.onDownloadProcess(mUpgradeResponse, saveFile, (float) currSize / totalSize);
        }

        @Override
        public void onDownloadTaskPause(UcDownloadTask ucDownloadTask) {
        }

        @Override
        public void onDownloadTaskResume(UcDownloadTask ucDownloadTask) {
        }

        @Override
        public boolean onInterceptDownloadWorkerRetry(UcDownloadTask ucDownloadTask, DownloadWorker downloadWorker, int errorCode) {
            // Returns false for every error code; retries are counted by setMaxRetryCount and
            // logged in onDownloadTaskRetry.
            return false;
        }

        @Override
        public void onDownloadTaskRetry(UcDownloadTask ucDownloadTask, int retryCount) {
            Logger.i(TAG, "retryCount:" + retryCount + " for:" + mUpgradeResponse.toString());
        }

        @Override
        public void onDownloadTaskUpdateSegmentType(UcDownloadTask ucDownloadTask, int segmentType) {
        }

        @Override
        public void onDownloadTaskResponse(UcDownloadTask ucDownloadTask, boolean firstResp, int respCode, HashMap<String, String> headers) {
        }

        @Override
        public void onTargetFileExist(CreateTaskInfo createTaskInfo) {
        }

        @Override
        public void onDownloadTaskRedirect(UcDownloadTask ucDownloadTask, String redirectUrl) {
        }
    }
}
