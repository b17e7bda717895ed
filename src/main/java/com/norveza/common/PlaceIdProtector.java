/*
 * Resolves the place id in two steps. First it checks the properties files listed under
 * antiReplaceFileList in the bundled asset config/channel.json, taking the first non-empty
 * placeid. Otherwise it uses AppConfig with a built-in default. The file lookup result is cached
 * in a static field.
 */
package com.norveza.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

public class PlaceIdProtector {
    private static String cachedPlaceId;

    public static String getPlaceId() {
        String placeid = getCachedPlaceId();
        if (!TextUtils.isEmpty(placeid)) {
            return placeid;
        }
        //提供默认值
        return AppConfig.getString("placeid", "xxxx");
    }

    /**
     * When nothing is found, readPlaceIdFromConfig returns "" rather than null, so the scan runs
     * on the first call only. After that, an empty result falls through to AppConfig on every
     * call.
     */
    private static String getCachedPlaceId() {
        if (cachedPlaceId == null) {
            cachedPlaceId = readPlaceIdFromConfig();
        }
        return cachedPlaceId;
    }

    private static String readPlaceIdFromConfig() {
        String content;
        try {
            InputStream inputStream = AppContextHolder.getApplication().getAssets().open("config/channel.json");
            content = CommonUtils.readStream(inputStream);
        } catch (IOException e) {
            // A missing or unreadable asset yields "", which is cached like any other result.
            return "";
        }
        final AntiReplaceMode mode = JSON.parseObject(content, AntiReplaceMode.class);
        if (mode != null && mode.antiReplaceFileList != null && !mode.antiReplaceFileList.isEmpty()) {
            // Files are tried in list order, and the first non-empty placeid wins. Empty paths,
            // missing files and files that fail to load are skipped. For example, with ["a", "b"]
            // where a exists without a placeid and b has one, b's value is returned.
            for (String filePath : mode.antiReplaceFileList) {
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }

                File file = new File(filePath);
                if (!file.exists()) {
                    continue;
                }
                FileInputStream in = null;
                try {
                    try {
                        in = new FileInputStream(file);
                        Properties massage = new Properties();
                        massage.load(in);
                        String placeid = massage.getProperty("placeid");
                        if (!TextUtils.isEmpty(placeid)) {
                            return placeid;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally{
                    // The stream is closed in finally, even when the method returns early from
                    // inside the try.
                    CommonUtils.closeQuietly(in);
                }
            }
        }
        return "";
    }

    /**
     * Target type for fastjson, which fills antiReplaceFileList from the JSON key of the same
     * name.
     */
    private static class AntiReplaceMode {
        public List<String> antiReplaceFileList;
    }
}
