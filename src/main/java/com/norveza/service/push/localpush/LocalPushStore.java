/*
 * Keeps local push settings in the "local_push" shared preferences (last launch time, interval,
 * enabled flag and configured text) and reads preset text from an app asset. Both text sources go
 * through parsePushTexts, which turns a JSON array into entries and returns one of them at random.
 */
package com.norveza.service.push.localpush;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.app.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushStore {

    /**
     * Created on the first pick among several entries and reused for later picks.
     */
    private static Random random;

    static void saveLastLaunchTime() {
        SharedPrefsUtils.putLong("local_push", "key_app_last_launch_time", System.currentTimeMillis());
    }

    static long getLastLaunchTime() {
        return SharedPrefsUtils.getLong2("local_push", "key_app_last_launch_time", 0L);
    }

    public static LocalPushText getSavedPushText() {
        // A missing or empty saved string returns null, which makes LocalPushManager fall back to
        // the preset text.
        String str = SharedPrefsUtils.getString2("local_push", "key_push_text", "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return parsePushTexts(str);
    }

    public static LocalPushText getPresetPushText() {
        LocalPushText localPushText = null;
        try {
            // Reads the preset from the asset "preset/push/local.json". An IOException is printed
            // and the result is null.
            InputStream is = AppContextHolder.getApplication().getAssets().open(
                    "preset/push/local.json");
            String str = CommonUtils.readStream(is);
            if (!TextUtils.isEmpty(str)) {
                localPushText =  parsePushTexts(str);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return localPushText;
    }

    public static LocalPushText parsePushTexts(String jsonText) {
        List<LocalPushText> textList = new ArrayList<>();
        try {
            // Expects an array of objects with text, ticker and title. Entries that are not
            // objects are skipped, and missing keys become "" through optString. Malformed JSON
            // fails in this constructor, leaving the list empty and the result null.
            JSONArray jsonArray = new JSONArray(jsonText);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                if (jo != null) {
                    LocalPushText localPushText = new LocalPushText();
                    localPushText.setText(jo.optString("text"));
                    localPushText.setTicker(jo.optString("ticker"));
                    localPushText.setTitle(jo.optString("title"));
                    textList.add(localPushText);
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        if (textList.isEmpty()) {
            return null;
        }

        // A single entry is returned directly; otherwise the index is uniform over the list, for
        // example 0..2 for three entries.
        int size = textList.size();
        if (size == 1) {
            return textList.get(0);
        } else {
            if (random == null) {
                random = new Random();
            }
            int nextInt = random.nextInt(size);
            return textList.get(nextInt);
        }
    }

    /**
     * 获取push时间间隔（默认5天）
     *
     * @return 单位 毫秒
     */
    static long getPushInterval() {
        // The default is 5 days: 1000*60*60*24*5 = 432,000,000 ms.
        return SharedPrefsUtils.getLong2("local_push", "key_push_interval", 1000 * 60 * 60 * 24 * 5L);
    }

    /**
     * 本地推送是否可用
     *
     * @return true 允许本地push
     */
    static boolean isLocalPushEnabled() {
        // Enabled unless the stored flag is false.
        return SharedPrefsUtils.getBoolean2("local_push", "key_push_enabled", true);
    }

    /**
     * Plain holder for one entry's title, text and ticker, as filled by parsePushTexts.
     */
    public static class LocalPushText {
        private String mTitle;
        private String mText;
        private String ticker;

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getText() {
            return mText;
        }

        public void setText(String mText) {
            this.mText = mText;
        }
    }

}
