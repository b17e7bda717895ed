/*
 * Stores the current and previous skin intents as JSON files in the app's files directory and
 * reads them back. Reads try JSON first, then fall back to a Java-serialized older SkinIntent,
 * which is converted and rewritten as JSON at the same path so later reads take the JSON path. A
 * missing current file yields the skin preset in the install package, while a missing, unreadable
 * or unparsable file otherwise yields an empty intent. The load and save methods are protected, so
 * SkinIntentFactory in the same package goes through them.
 */
package com.norveza.skin.intent;

import android.text.TextUtils;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.data.setting.SkinIntent;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.skin.data.SkinIntentConverter;
import com.norveza.support.global.app.AppContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责皮肤意图的存取
 */
public class SkinIntentStore {

    /**
     * Both paths are built when the class loads, so the application held by AppContextHolder must
     * already be set by then.
     */
    public static final String CURRENT_SKIN_INTENT_PATH = AppContextHolder.getApplication().getFilesDir() + "/.CurrentUseSkinIntent";
    public static final String PREVIOUS_SKIN_INTENT_PATH = AppContextHolder.getApplication().getFilesDir() + "/.PreviousUseSkinIntent";

    protected static SkinIntent loadCurrentIntent() {
        File file = new File(CURRENT_SKIN_INTENT_PATH);

        if (!file.exists()) {
            return SkinIntentFactory.getPackageSkinIntent(); // 返回安装包内预置的皮肤
        }

        return readIntentFile(CURRENT_SKIN_INTENT_PATH);
    }

    protected static void saveCurrentIntent(SkinIntent intent) {
        writeIntentFile(intent, CURRENT_SKIN_INTENT_PATH);
    }

    protected static SkinIntent loadPreviousIntent() {
        // A missing previous file makes readIntentFile fail to open it, which ends in an empty
        // intent.
        return readIntentFile(PREVIOUS_SKIN_INTENT_PATH);
    }

    protected static void savePreviousIntent(SkinIntent intent) {
        writeIntentFile(intent, PREVIOUS_SKIN_INTENT_PATH);
    }

    private static SkinIntent readIntentFile(String path) { // 支持二进制文件 --> json 转换
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(path));
            // Serialized bytes are not valid JSON, so parseIntentJson returns null and the
            // serialized format is tried next.
            SkinIntent intent = parseIntentJson(CommonUtils.readStream(fileInputStream));
            if (intent != null) {
                return intent;
            }
            // The file is opened again there with its own streams, while this stream stays open
            // until the finally block.
            intent = readSerializedIntent(path); // 试试是否是序列化的对象
            if (intent != null) {
                return intent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on any exception or when neither format gives an intent.
        return SkinIntentFactory.emptyIntent();
    }

    public static SkinIntent readSerializedIntent(String path) {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(path));
            objectInputStream = new ObjectInputStream(fileInputStream);
            Object object = objectInputStream.readObject();
            // Only the older com.norveza.skin.data.setting.SkinIntent is accepted; any other object
            // gives null.
            if (object instanceof com.norveza.skin.data.setting.SkinIntent) {
                SkinIntent skinIntent = SkinIntentConverter.convert((com.norveza.skin.data.setting.SkinIntent) object);
                // Both streams are closed before the JSON rewrite of the same path, and the
                // finally block closes them a second time.
                try {
                    objectInputStream.close();
                    fileInputStream.close();
                    if (skinIntent != null) { // 转换成功
                        writeIntentFile(skinIntent, path); // 以json格式重新保存
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return skinIntent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null result tells readIntentFile that the file was not an older serialized intent.
        return null;
    }

    private static void writeIntentFile(SkinIntent intent, String path) {
        // A null intent writes an empty string, which a later read cannot parse as JSON or as an
        // object stream, so it ends in an empty intent.
        String intentJsonObj = toJson(intent);
        FileUtils2.writeString(new File(path), intentJsonObj);
    }

    private static SkinIntent parseIntentJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            SkinIntent intent = new SkinIntent();
            JSONObject parent = new JSONObject(json);

            // A missing or non-array skinUnits key gives an intent with no units rather than null.
            JSONArray jsonArray = parent.optJSONArray("skinUnits");
            if (jsonArray != null) {
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject node = jsonArray.optJSONObject(i);
                    if (node == null) {
                        continue;
                    }
                    // optInt gives 0 and optString gives an empty string for missing fields, so
                    // incomplete entries still become units.
                    int skinId = node.optInt("skinId");
                    String version = node.optString("version");
                    intent.append(new SkinUnit(skinId, version));
                }
            }
            return intent;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toJson(SkinIntent intent) {
        if (intent == null) {
            return "";
        }
        try {
            // For one unit with id 3 and version 1.3, the result is
            // {"skinUnits":[{"skinId":3,"version":"1.3"}]}.
            JSONObject parent = new JSONObject();

            JSONArray units = new JSONArray();
            List<SkinUnit> skinUnits = intent.getSkinUnits();
            if (skinUnits != null) {
                for (SkinUnit skinUnit : skinUnits) {
                    if (skinUnit == null) {
                        continue;
                    }
                    JSONObject node = new JSONObject();
                    node.put("skinId", skinUnit.getSkinId());
                    node.put("version", skinUnit.getVersion());
                    units.put(node);
                }
            }
            parent.put("skinUnits", units);
            return parent.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
