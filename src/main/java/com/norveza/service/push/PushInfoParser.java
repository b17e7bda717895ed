/*
 * Turns a push payload string into an AgooPushInfo using fastjson.
 */
package com.norveza.service.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonSyntaxException;

/**
 * 解析推送信息的工具类
 */
class PushInfoParser {

    static AgooPushInfo parseAgooPushInfo(String content) {
        // Null or empty content returns null without any parse attempt.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        AgooPushInfo info;
        try {
            // fastjson maps the payload's fields onto AgooPushInfo.
            info = JSON.parseObject(content, AgooPushInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

}
