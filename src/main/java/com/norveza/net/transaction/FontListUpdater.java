/*
 * Keeps the reader's font catalogue current and supplies typefaces from it. tryUpdateFontList
 * starts a refresh on the first call in a process and afterwards only once 24 hours have passed;
 * the refresh resets stored font update times and runs a background task. When a network is
 * connected, that task parses the bundled config/ReaderFont.json asset into a Result. On code 200
 * it records the check time, stores the FontInfo list through FontInfoDownloadDao and queues a
 * download of the first SQRFontListName entry. loadTypeface reads the versioned font file,
 * downloading it if absent, and once a file loads it deletes the other SQRFontListName files.
 */
package com.norveza.net.transaction;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.TimeUtils;
import com.norveza.controller.network.data.Result;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.model.bean.gson.FontListData;
import com.norveza.model.collection.ConfigSp;
import com.norveza.service.down.DownFileManager;
import com.norveza.service.down.DownloadTask;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;
import com.norveza.y4.download.FontDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontListUpdater {

    /**
     * Returns true when a refresh was started and false when neither the first-call flag nor the
     * elapsed interval calls for one; the refresh runs asynchronously, so true does not mean it
     * has finished.
     */
    public static boolean tryUpdateFontList() {
        if (isUpdateDue() || needCheck) {
            needCheck = false;
            // 将字库的更新时间改为0
            FontInfoDownloadDao.getInstance().resetFontUpdateTime();
            requestFontList();
            return true;
        }
        return false;
    }

    /**
     * Starts true, so the first call in each process refreshes whatever the stored time is; it is
     * cleared before the request, so later calls depend only on the interval.
     */
    private static boolean needCheck = true;

    private static boolean isUpdateDue() {
        // 86400000 ms is 24 hours; with a stored check time T, a refresh is due once TimeUtils
        // reports that this much has passed since T.
        long interval = 86400000L;
        long checkTime = ConfigSp.getLastUpdateFontListTime();
        return TimeUtils.hasIntervalElapsed(checkTime, interval);
    }

    private static void requestFontList() {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                // Without a connection the task ends before reading anything and the check time is
                // not saved, so a later call made after the interval still finds the refresh due.
                if (!NetworkUtils.isNetworkConnected()) {
                    return;
                }
                Result<FontListData> result = loadLocalFontList();

                int code = result.getCode();
                String msg = result.getMsg();
                if (code == 200) {
                    // The check time is saved only on code 200; results with 400 or 10103 are
                    // logged and leave it unchanged.
                    ConfigSp.saveUpdateFontListTime();
                    handleFontList(result.getResult());
                } else {
                    AppLog.error("UpdateFontListTransation", "request failed:code=" + code + ",msg=" + msg);
                }
            }
        }, true);
    }

    /**
     * The code starts at 400 and stays there if the asset cannot be opened; otherwise
     * parseFontList sets it. Read errors after opening are only printed, so lines read before the
     * error are still parsed, and line breaks are dropped as the lines are joined.
     */
    public static Result<FontListData> loadLocalFontList() {
        Result<FontListData> result = new Result<>();
        result.setCode(400);

        AssetManager assetManager = AppContextHolder.getApplication().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open("config/ReaderFont.json");
            StringBuilder fontString = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
                String line;
                while ((line = reader.readLine()) != null) {
                    fontString.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the asset stream whether or not reading failed; the
                // reader wrapping it is not closed separately.
                closeQuietly(is);
            }
            // The asset's ${norveza.server} is the server's address, a setting (a system property),
            // as in the app's config asset (AppConfigManager).
            parseFontList(fontString.toString().replace("${norveza.server}",
                    System.getProperty("norveza.server", "")), result);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Empty text gives code 10103 with no payload. Otherwise the code is set to 200 and an empty
     * FontListData is attached before parsing, so a JSONException, which is only printed, still
     * returns 200 with whatever fields and items were filled before it.
     */
    private static Result<FontListData> parseFontList(String json, Result<FontListData> result) {
        if (TextUtils.isEmpty(json)) {
            result.setCode(10103);
            return result;
        }
        try {
            result.setCode(200);
            FontListData fontListData = new FontListData();
            result.setResult(fontListData);

            JSONObject topJsonObject = new JSONObject(json);
            String state = topJsonObject.optString("state");
            String message = topJsonObject.optString("message");
            fontListData.setState(state);
            fontListData.setMessage(message);

            // optJSONArray returns null when data is missing or not an array, which leaves an
            // empty list; missing item fields come back as empty strings or 0 from optString and
            // optLong.
            JSONArray jsonArray = topJsonObject.optJSONArray("data");
            List<FontInfo> fontInfoList = new ArrayList<>();
            fontListData.setData(fontInfoList);

            if (null != jsonArray && jsonArray.length() > 0) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    // getJSONObject throws if an element is not an object, which ends the loop and
                    // keeps the items added before it.
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    FontInfo fontInfo = new FontInfo();
                    fontInfo.setFontId(jsonItem.optString("fontId"));
                    fontInfo.setFontName(jsonItem.optString("fontName"));
                    fontInfo.setFileSize(jsonItem.optLong("fileSize"));
                    fontInfo.setFontUrl(jsonItem.optString("fontUrl"));
                    fontInfo.setFontImgDay(jsonItem.optString("fontImgDay"));
                    fontInfo.setFontImgNight(jsonItem.optString("fontImgNight"));
                    fontInfo.setUpdateTime(jsonItem.optLong("updateTime"));
                    fontInfo.setFontFileName(jsonItem.optString("fontFileName"));
                    fontInfo.setFontFileExt(jsonItem.optString("fontFileExt"));
                    fontInfo.setFullName(jsonItem.optString("fullName"));
                    fontInfo.setTypeFaceProportion(jsonItem.optString("typeFaceProportion"));
                    fontInfo.setNameCodes(jsonItem.optString("nameCodes"));
                    fontInfo.setFullNameCodes(jsonItem.optString("fullNameCodes"));

                    fontInfoList.add(fontInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void handleFontList(FontListData result) {
        // A Result code of 200 is not enough here; the parsed data itself must also report
        // success.
        if (result == null || !result.isSuccess()) {
            return;
        }
        List<FontInfo> fontList = result.getData();
        if (fontList != null && fontList.size() > 0) {
            // The whole list is saved before any download, and only the first entry whose file
            // name is SQRFontListName is downloaded.
            FontInfoDownloadDao.getInstance().saveData(fontList);
            for (FontInfo fontInfo : fontList) {
                if (fontInfo != null && "SQRFontListName".equals(fontInfo.getFontFileName())) {
                    downloadFont(fontInfo);
                    break;
                }
            }
        }
    }

    private static void downloadFont(FontInfo fontInfo) {
        if (fontInfo == null) {
            return;
        }
        String fontUrl = fontInfo.getFontUrl();
        if (TextUtils.isEmpty(fontUrl)) {
            return;
        }
        // With file name SQRFontListName and updateTime 1500 the stored name is
        // SQRFontListName1500, so each update time gets its own file.
        String fontFileName = buildFontFileName(fontInfo.getFontFileName(), fontInfo.getUpdateTime());
        if (TextUtils.isEmpty(fontFileName)) {
            return;
        }
        // The download is queued through DownFileManager rather than run here, so this returns
        // before the file exists; the URL is passed as both of the first two arguments.
        DownFileManager.getInstance().addDownloadTask2(fontUrl, fontUrl,
                FontDownloader.fontDir, fontFileName);
    }

    //字体文件+更新时间生成文件名,并用这个名字存放到目录
    private static String buildFontFileName(String fontFileName, long updateTime) {
        // An empty name maps to an empty string, which every caller here treats as a reason to
        // stop.
        if (TextUtils.isEmpty(fontFileName)) {
            return "";
        }
        return fontFileName + updateTime;
    }

    /**
     * Returns null when the name is empty, or when no file exists and the download fails or yields
     * an unloadable font. DownloadTask.call runs on the caller's thread, so this call lasts as
     * long as that task.
     */
    public static Typeface loadTypeface(String url, String fontname, long updateTime) {
        String fontFileName = buildFontFileName(fontname, updateTime);
        if (TextUtils.isEmpty(fontFileName)) {
            return null;
        }
        // The path is fontDir with the name appended directly, the same form downloadFont and
        // deleteOldFontFiles use to place and look for files.
        File fontFile = new File(FontDownloader.fontDir + fontFileName);
        Typeface typeface = createTypefaceFromFile(fontFile, fontFileName);
        if (typeface != null) {
            return typeface;
        } else {
            DownloadTask downloadTask = new DownloadTask(url,
                    url, FontDownloader.fontDir, fontFileName);
            if (downloadTask.call()) {
                return createTypefaceFromFile(fontFile, fontFileName);
            }
        }
        return null;
    }

    private static Typeface createTypefaceFromFile(File fontFile, String keepedFileName) {
        if (!fontFile.exists()) {
            return null;
        }
        Typeface typeface = null;
        try {
            // Older versions are removed only after this file has loaded as a typeface, so a file
            // that fails to load leaves earlier versions in place.
            typeface = Typeface.createFromFile(fontFile);
            deleteOldFontFiles(keepedFileName);
        } catch (Throwable e) {
            //出错就移除文件
            FileUtils2.deleteFile(fontFile);
            // Any Throwable, including one from deleting old files, removes this file and returns
            // null, so the next loadTypeface downloads it again.
            return null;
        }
        return typeface;
    }

    //删除字体目录下其余的SQRFontListName字体文件，除了保留下来的
    private static void deleteOldFontFiles(final String keepedFileName) {
        // Returning early matters: with an empty name the filter would match, and so delete, every
        // SQRFontListName file.
        if (TextUtils.isEmpty(keepedFileName)) {
            return;
        }
        File fontdir = new File(FontDownloader.fontDir);
        String[] fontFiles = fontdir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !TextUtils.isEmpty(filename) && filename.startsWith("SQRFontListName")
                        && !filename.equals(keepedFileName);
            }
        });
        // For example, keeping SQRFontListName1500 deletes SQRFontListName1200; File.list returns
        // null when the directory is missing or unreadable, and then nothing is deleted.
        if (fontFiles != null && fontFiles.length > 0) {
            for (String fontFile : fontFiles) {
                FileUtils2.deleteFile(new File(FontDownloader.fontDir + fontFile));
            }
        }
    }
}
