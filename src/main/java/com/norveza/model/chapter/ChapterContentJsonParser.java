/*
 * Turns a JSON chapter-content response stream into a ChapterContentBean2 and keeps diagnostic
 * text in lastMessage for callers. parse reads the stream into bytes, decodes them as UTF-8,
 * stores the raw text as lastMessage and builds a JSONObject for parseJson. A null result means
 * that reading, parsing or decoding failed. toByteArray keeps a read error in readErrorMessage,
 * which parse appends only when a later exception meets a non-empty lastMessage.
 */
package com.norveza.model.chapter;

import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.Rot13Utils;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.model.catalog.parse.StreamParser;
import com.norveza.security.SecurityCodec;
import com.norveza.support.global.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析json格式的章节内容。
 */
public class ChapterContentJsonParser implements StreamParser {

    private final String TAG = "ChapterContentJsonParser";

    // 读取输入流时的异常信息
    private String readErrorMessage;
    // 服务器返回的内容或解析出错的信息
    private String lastMessage;

    public ChapterContentJsonParser() {
    }

    @Override
    public Object parse(InputStream value) {
        try {
            byte data[] = toByteArray(value);
            // A failed read also ends here, because toByteArray returns null instead of throwing.
            if (data == null || data.length == 0) {
                lastMessage = "content is empty and byte is null or " +
                        "it's length is 0";
                return null;
            }
            String content = new String(data, "UTF-8");
            if (TextUtils.isEmpty(content)) {
                lastMessage = "content is empty";
                return null;
            } else {
                // The raw text is stored first so that a JSON error below is reported together
                // with the content that caused it.
                lastMessage = content;
                AppLog.debug(TAG, content);
            }
            JSONObject jsonObject = new JSONObject(content);
            return parseJson(jsonObject);
        } catch (Exception e) {
            // With no message yet, the error summary alone is stored; otherwise the summary is
            // appended to the existing text, followed by any stored read error.
            if(TextUtils.isEmpty(lastMessage))
                lastMessage = AppLog.getErrorSummary(e);
            else {
                StringBuilder stringBuilder = new StringBuilder(lastMessage);
                stringBuilder.append(AppLog.getErrorSummary(e));
                if(!TextUtils.isEmpty(readErrorMessage)){
                    stringBuilder.append("toByteArray is ExceptionMsg：");
                    stringBuilder.append(readErrorMessage);
                }
                lastMessage = stringBuilder.toString();
            }
            e.printStackTrace();
            return null;
        }
    }

    private byte[] toByteArray(InputStream value) {
        byte[] data = null;
        try {
            data = FileUtils2.readStreamBytes(value, 1024 * 2);
        }catch (IOException e){
            // The error is only recorded and is never cleared on later calls, so it can carry over
            // between parses on the same instance.
            readErrorMessage = AppLog.getErrorSummary(e);
        }
        return data;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    private Object parseJson(JSONObject jsonObject) {
        try {
            ChapterContentBean2 result = new ChapterContentBean2();
            result.setMessage(jsonObject.optString("message"));
            // A missing or non-integer state becomes -305, which fails the 200 check below, so no
            // content is decoded.
            result.setCode(jsonObject.optInt("state", -305));
            // When failReason is present it is copied as page indexes, and optInt turns any
            // non-integer entry into 0.
            JSONArray array = jsonObject.optJSONArray("failReason");
            if (array != null) {
                List<Integer> indexes = new ArrayList<Integer>();
                for (int i = 0, size = array.length(); i < size; i++) {
                    indexes.add(array.optInt(i));
                }
                result.setPageIndexes(indexes);
            }
            // Content is decoded only on success: rot13 is reversed, SecurityCodec decodes the
            // text and the bytes are read as UTF-8; any failure makes the whole result null.
            if (result.getCode() == 200) {
                String content = jsonObject.optString("ChapterContent");
                content = new String(SecurityCodec.decode(Rot13Utils.rot13(content), 0), "UTF-8");
                result.setChapterContent(content);
            }
            return result;
        } catch (Exception e) {
            AppLog.debug(TAG, Log.getStackTraceString(e));
            return null;
        }
    }
}
