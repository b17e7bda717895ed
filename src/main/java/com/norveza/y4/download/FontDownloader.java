/*
 * Makes sure one default font file is present in the app's fonts directory. startFontDownload runs
 * the check as a background task. With a network connection, it compares the stored font record
 * against the file on disk and, only when the file is absent or its size differs, fetches the font
 * list from the server. From that list it saves the default font's record if none exists yet and
 * queues a file download when the file is still incomplete. requestFontList and parseFontList
 * share one Result object that the HTTP callbacks fill.
 */
package com.norveza.y4.download;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.NetworkParamKeys;
import com.norveza.database.dao.impl.FontInfoDownloadDao;
import com.norveza.model.bean.gson.FontListData;
import com.norveza.service.down.DownFileManager;
import com.norveza.service.down.bean.FontInfo;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontDownloader {
    /**
     * Directory named fonts under the app files path; font file paths are formed by appending the
     * file name to this string.
     */
    public static final String fontDir = StoragePaths.getFilesPath("fonts");

    private static void downloadFontsIfNeeded() {
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        // With no saved record the font counts as missing, so the server list is requested.
        boolean defaultFontMissed = isDefaultFontMissing();
        if (!defaultFontMissed) {
            return;
        }

        downloadMissingFonts();
    }

    public static void startFontDownload() {
        // Each call builds a new TaskManager; the task runs the whole check and returns the
        // passed-in TaskResult unchanged.
        TaskManager taskManager = new TaskManager("downLoadFont");
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult taskResult) {
                downloadFontsIfNeeded();
                return taskResult;
            }
        }).execute();
    }

    /**
     * 下载补齐缺失的字体
     */
    private static void downloadMissingFonts() {

        Result<FontListData> fontListDataResult = requestFontList();
        // Proceeds only when the code is 200, which parseFontList sets once it receives a
        // non-empty body; the error paths set 10103.
        if (fontListDataResult.getCode().intValue() == 200) {
            FontListData fontListData = fontListDataResult.getResult();
            if (fontListData != null) {

                List<FontInfo> fontInfoList = fontListData.getData();
                if (fontInfoList != null && !fontInfoList.isEmpty()) {
                    List<FontInfo> infos = new ArrayList<FontInfo>();
                    for (FontInfo fontInfo : fontInfoList) {
                        // Only the entry whose file name matches the default font is handled;
                        // every other entry falls through the switch with no action.
                        switch (fontInfo.getFontFileName()) {
                            case "noto_sans_hans_demi_light.otf":
                                // The record is saved only if the DAO has none for that file name,
                                // so an existing record is not replaced by the server entry.
                                if (FontInfoDownloadDao.getInstance().getFontInfo(fontInfo.getFontFileName()) == null) {
                                    infos.add(fontInfo);
                                    FontInfoDownloadDao.getInstance().storeFontData(infos);
                                }
                                // The download is queued whenever the file is absent or its length
                                // differs from the server entry's fileSize, even when the stored
                                // record was kept.
                                if (!isFontFileComplete(fontInfo)) {
                                    DownFileManager.getInstance().addDownloadTask2(fontInfo.getFontUrl(), fontInfo.getFontUrl()
                                            , fontDir, fontInfo.getFontFileName());
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    private static boolean isDefaultFontMissing() {
        FontInfo fontInfo = FontInfoDownloadDao.getInstance().getFontInfo("noto_sans_hans_demi_light.otf");
        boolean defaultFontMissing = !isFontFileComplete(fontInfo);

        return defaultFontMissing;
    }

    private static boolean isFontFileComplete(FontInfo fontInfo) {
        if (fontInfo == null) {
            return false;
        }
        String fontPath = fontDir + fontInfo.getFontFileName();
        File file = new File(fontPath);
        // Complete means the file exists and its byte length equals the recorded fileSize, e.g. a
        // 0-byte partial file against a recorded 5,000,000 fails; a null record also fails.
        return file.exists() && file.length() == fontInfo.getFileSize();
    }

    public static Result<FontListData> requestFontList() {
        // The returned object is filled only inside the callbacks below, so its code and data are
        // whatever those callbacks have set by the time post returns.
        final Result<FontListData> result = new Result<FontListData>();
        String host = UrlConstants.getFontConfigPath();
        String[] message = AppConfigManager.getServerUrls("aggregate", host);

        RequestParams params = new RequestParams();
        params.addParam("timestamp", String.valueOf(System.currentTimeMillis()));
        params.addParam("updatetime", "0");
        NetworkParamKeys.getRequestTag(params);

        // Server addresses come from AppConfigManager for the aggregate key and the font config
        // path; a request error sets code 10103 with the localized try-later text.
        HttpRequestSender.create().post(message, params,
                new StringCallback() {

                    @Override
                    public void onError(Throwable cause) {
                        result.setMsg(AppContextHolder.getApplication().getResources().getString(R.string.try_later));
                        result.setCode(10103);
                    }

                    @Override
                    public void onSucceed(int statusCode, String responseBody) {
                        parseFontList(responseBody, result);
                    }
                });
        return result;
    }

    private static Result<FontListData> parseFontList(String response, Result<FontListData> result) {
        // An empty body gives code 10103 and no FontListData.
        if (TextUtils.isEmpty(response)) {
            result.setCode(10103);
            return result;
        }
        try {
            // Code 200 and an empty FontListData are set before parsing. A body that is not a JSON
            // object therefore still returns 200 with a null data list, and a bad array element
            // leaves only the entries read before it.
            result.setCode(200);

            FontListData fontListInfo = new FontListData();
            result.setResult(fontListInfo);
            JSONObject jsonObject = new JSONObject(response);
            String state = jsonObject.optString("state");
            String message = jsonObject.optString("message");
            fontListInfo.setState(state);
            fontListInfo.setMessage(message);

            JSONArray jsonArray = jsonObject.optJSONArray("data");
            List<FontInfo> fontInfos = new ArrayList<>();
            fontListInfo.setData(fontInfos);
            if (jsonArray != null && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject infoJson = jsonArray.getJSONObject(i);

                    FontInfo fontInfo = new FontInfo();
                    // The opt getters give empty strings and 0 for missing keys, so an entry
                    // without fileSize records size 0, and only an empty file would then count as
                    // complete.
                    fontInfo.setFontId(infoJson.optString("fontId"));
                    fontInfo.setFontName(infoJson.optString("fontName"));
                    fontInfo.setFileSize(infoJson.optLong("fileSize"));
                    fontInfo.setFontUrl(infoJson.optString("fontUrl"));
                    fontInfo.setFontImgDay(infoJson.optString("fontImgDay"));
                    fontInfo.setFontImgNight(infoJson.optString("fontImgNight"));
                    fontInfo.setUpdateTime(infoJson.optLong("updateTime"));
                    fontInfo.setFontFileName(infoJson.optString("fontFileName"));
                    fontInfo.setFontFileExt(infoJson.optString("fontFileExt"));
                    fontInfo.setFullName(infoJson.optString("fullName"));
                    fontInfo.setTypeFaceProportion(infoJson.optString("typeFaceProportion"));
                    fontInfo.setNameCodes(infoJson.optString("nameCodes"));
                    fontInfo.setFullNameCodes(infoJson.optString("fullNameCodes"));
                    fontInfos.add(fontInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
