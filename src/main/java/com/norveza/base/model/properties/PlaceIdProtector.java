/*
 * Resolves a place id: it reads a JSON asset that lists file paths, then reads those files as Java
 * properties and takes the first non-empty placeid entry. The result is kept in a static field,
 * and an empty result is kept too. getPlaceId falls back to the AppConfig2 value, with a default
 * of xxxx, whenever the loaded value is empty.
 */
package com.norveza.base.model.properties;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.norveza.support.global.app.AppContextHolder;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.appconfig.AppConfig2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class PlaceIdProtector {

    private static final String channelConfigPath = "config/channel.json";
    private static final String placeIdKey = "placeid";

    /**
     * Null means not yet loaded; once a load completes it holds the result, even when that result
     * is empty, and the asset and files are not read again.
     */
    private static String cachedPlaceId;

    /**
     * 获取渠道号
     * @return 渠道号
     */
    public static String getPlaceId() {
        String placeId = getCachedPlaceId();
        if (!TextUtils.isEmpty(placeId)) {
            return placeId;
        }
        return AppConfig2.getString(placeIdKey, "xxxx");
    }

    /**
     * 获取渠道号
     * 渠道号会从内存中取
     * @return 渠道号
     */
    private static String getCachedPlaceId() {
        if (null == cachedPlaceId) {
            cachedPlaceId = loadPlaceId();
        }
        return cachedPlaceId;
    }

    /**
     * 从配置的文件中加载placeid
     */
    private static String loadPlaceId() {

        // 获取Android内置配置文件路径集合
        AntiReplaceMode antiReplaceMode;
        try {
            // An IOException from opening or reading the asset yields an empty result, which is
            // then kept, so the asset is not retried.
            InputStream open = AppContextHolder.getAppContext().getAssets().open(channelConfigPath);
            String json = CommonUtils.readStream(open);
            antiReplaceMode = new Gson().fromJson(json, AntiReplaceMode.class);
        } catch (IOException e) {
            return "";
        }

        // 配置文件为空则不处理
        if (antiReplaceMode == null || antiReplaceMode.antiReplaceFileList == null || antiReplaceMode.antiReplaceFileList.isEmpty()) {
            return "";
        }

        // 循环处理配置的路径文件，直至正确读取到渠道号为止，否则返回空
        for (String filePath : antiReplaceMode.antiReplaceFileList) {
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            File channelFile = new File(filePath);
            if (channelFile.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(channelFile);
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    String placeid = properties.getProperty(placeIdKey);
                    if (!TextUtils.isEmpty(placeid)) {
                        return placeid;
                    }
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream on every way out of the try, including the early return.
                    CommonUtils.closeQuietly(inputStream);
                }
            }
        }
        return "";
    }

    private static class AntiReplaceMode {
        public List<String> antiReplaceFileList;
    }

}
