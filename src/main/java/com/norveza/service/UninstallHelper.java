/*
 * Prepares uninstall statistics on devices below API 21. It can store a configured statistics URL.
 * On a background thread it builds a JSON report of user, device, channel and unfinished-book
 * count, encodes it with SecurityCodec, and uses the encoded text as a file name under the
 * .uninstall directory. That marker file is the report's only output. On API 21 and later both the
 * URL lookup and the report are skipped.
 */
package com.norveza.service;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.common.CommonParams;
import com.norveza.common.UrlConstants;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.security.SecurityCodec;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class UninstallHelper {


    private static final String TAG = CommonUtils.addSqPrefix("UninstallHelper");
    /**
     * Ends with a slash, so appending the encoded report gives a file directly inside this
     * directory.
     */
    public static final String UNINSTALL_DIR_PATH = StoragePaths.liteRootPath + "/.uninstall/";

    public static void saveUninstallUrl() {
        // Stores the web URL configured under uninstallStatistic in the unins_statistics
        // preferences.
        SharedPrefsUtils.putString("unins_statistics", "key_unins_url", AppConfigManager.getWebUrl("uninstallStatistic"));
    }

    public static String getUninstallUrl() {
        if (AndroidVersion.isSdkAtLeast21()) {
            return "";
        }
        // Falls back to the feedback query URL when no URL was saved.
        String url = SharedPrefsUtils.getString2("unins_statistics", "key_unins_url", UrlConstants.getFeedbackQueryUrl());
        AppLog.debug(TAG," uninstallUrl = " + url);
        return url;
    }

    private static int countUnfinishedBooks() {
        int bookCounter = 0;
        List<BookMarkInfo> bookmarks = BookMarkInfoManager.getInstance().getBookMarkList();

        if (bookmarks != null) {
            for (BookMarkInfo mark : bookmarks) {
                // Counts bookmarks with progress strictly between -1 and 100; for example, 0 and
                // 99.5 count, while 100 and -1 do not.
                if (100.0F > mark.getPercent() && mark.getPercent() > -1.0F) {
                    ++bookCounter;
                }
            }
        }
        return bookCounter;
    }

    private static String buildStatisticsParams() {
        String result = "";
        int params = 0;

        // Each stage has its own catch, so a failed bookmark read still produces a report with
        // book set to 0.
        try {
            params = countUnfinishedBooks();
        } catch (Throwable throwable) {
            AppLog.error(TAG, "" + throwable);
        }

        try {
            String userId = AccountUtil.getCurrentUserId();
            String sn = CommonParams.getSN();
            String imei = CommonParams.getImei();
            String platform = CommonParams.getPlatform();
            String channel = CommonParams.getChannel();
            JSONObject reportParams = new JSONObject();
            reportParams.put("uid", userId);
            reportParams.put("book", params);
            reportParams.put("", sn);
            reportParams.put("imei", imei);
            reportParams.put("platform", "115");
            reportParams.put("", platform);
            reportParams.put("channel", channel);
            if (TextUtils.isEmpty(reportParams.toString())) {
                return "";
            }
            // The JSON text is UTF-8 encoded and passed to SecurityCodec. If anything throws,
            // result stays empty, which makes the caller skip the marker.
            result = SecurityCodec.encode(reportParams.toString().getBytes("UTF-8"), 0, "UTF-8");
            result = result.replaceAll("", "");
        } catch (Throwable throwable) {
            AppLog.error(TAG, "" + throwable);
        }

        return result;
    }
    /**
     * The lock covers only thread creation; each call starts its own uninstallStatistic thread to
     * build and write the report.
     */
    public static synchronized void reportUninstallAsync() {
        if (AndroidVersion.isSdkAtLeast21()) {
            return;
        }
        Runnable reporterTask = new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                String params = buildStatisticsParams();
                // An empty encoded report means building failed, so no marker is written.
                if (TextUtils.isEmpty(params)) {
                    return;
                }else {
                    createUninstallMarker(UNINSTALL_DIR_PATH + params);
                    AppLog.info(TAG," time = " + (System.currentTimeMillis()-startTime));
                }
            }
        };

        Thread thread = new Thread(reporterTask,"uninstallStatistic");
        thread.start();
    }

    public static void createUninstallMarker(String markPath) {
        // The whole directory is cleared first, so at most one marker remains after this call.
        FileUtils2.deleteDir(new File(UNINSTALL_DIR_PATH));
        File markFile = new File(markPath);
        if (markFile.exists()) {
            AppLog.debug(TAG," exists = " + markFile.exists());
            return;
        }else{
            // A path ending in a separator names a directory, so no file is created.
            if(markPath.endsWith(File.separator)){
                return;
            }else{
                File parentFile = markFile.getParentFile();
                // 父目录不存在且创建失败时，不予处理
                if(!parentFile.exists() && !parentFile.mkdirs()){
                    AppLog.debug(TAG,"");
                    return;
                }else{
                    try {
                        // createNewFile returns false if the file already exists; that case is not
                        // logged.
                        boolean succ = markFile.createNewFile();
                        if(succ){
                            AppLog.debug(TAG," createNewFile succ ");
                        }
                    } catch (Exception e) {
                        AppLog.errorTrace(TAG,e);
                    }
                }
            }
        }
    }

}
