/*
 * Loads the emoji set once from a JSON asset, reads each emoji's image from a PNG asset named
 * after it, and keeps the list in a lazily created singleton. While parsing, each code and its
 * image are registered with EmojiconHandler, so code text can turn into images only after the
 * first getEmojis call. applyNightFilter tints or clears a drawable according to the skin night
 * mode.
 */
package com.norveza.android.ui.emoji;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.data.setting.SkinSettingManager;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiManager {

    private static final String TAG = CommonUtils
            .addSqPrefix("EmojiManager");

    private static EmojiManager instance;

    private ArrayList<Emoji> emojiList = null;

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * The first call reads and parses the asset. Later calls return the same list object, even one
     * left empty because the asset could not be read, so a failed load is not retried.
     */
    public ArrayList<Emoji> getEmojis() {
        if (emojiList != null) {
            return emojiList;
        }

        long startTime = System.currentTimeMillis();
        emojiList = new ArrayList<Emoji>();
        Application context = AppContextHolder.getApplication();
        try {
            String descriptor = CommonUtils.readStream(context.getAssets().open("preset/emoji/emoji.json"));
            if (!TextUtils.isEmpty(descriptor)) {
                parseEmojis(descriptor, emojiList);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        long endTime = System.currentTimeMillis();
        if (AppConfig.DEBUG) {
            Log.d("EmojiManager", "加载表情数据，耗时：" + (endTime - startTime) + " ms");
        }
        return emojiList;
    }

    /**
     * Expects a JSON array of objects in which each key is an emoji name and its value is the
     * code; one object with two keys yields two entries. A JSONException stops parsing but keeps
     * the entries already added.
     */
    private void parseEmojis(String jsonStr, List<Emoji> list) {
        try {
            JSONArray array = new JSONArray(jsonStr);
            int size = array.length();
            Application context = AppContextHolder.getApplication();
            for (int i = 0; i < size; i++) {
                JSONObject item = array.getJSONObject(i);
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    Emoji emoji = new Emoji(name, item.optString(name));
                    emoji.setDrawable(loadDrawable(context, name));
                    list.add(emoji);

                    // Caches the image under its code, including a null image when loading failed;
                    // replaceEmojis skips such codes.
                    EmojiconHandler.cacheDrawable(emoji.getCode(), emoji.getDrawable());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the PNG is missing, cannot be decoded, or does not fit in memory; the
     * stream is closed in every case.
     */
    private static Drawable loadDrawable(Context context, String name) {
        InputStream instr = null;
        try {
            AssetManager manager = context.getAssets();
            instr = manager.open("flutter_assets/packages/sq_ui/assets/emoji/face/" + name + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(instr);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (IOException | OutOfMemoryError e) {
            AppLog.errorTrace(TAG, e);
        } finally {
            CommonUtils.closeQuietly(instr);
        }
        return null;
    }

    /**
     * Changes the given drawable in place, so the filter shows wherever that instance is drawn; d
     * must not be null.
     */
    public void applyNightFilter(Drawable d) {
        if (SkinSettingManager.getInstance().isNightMode()) {
            d.setColorFilter(NightModeHelper.getColorFilter());
        } else {
            d.clearColorFilter();
        }
    }
}
