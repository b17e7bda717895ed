package com.norveza.common.util;

/**
 * 引用文字的整理：去掉每行首尾空白和空行；不保留换行时各行首尾相接
 */
public class ContentFormatter {

    public static String format(String content, boolean keepLineBreak) {
        if (content == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String line : content.split("\\r?\\n")) {
            String text = line.trim();
            if (text.isEmpty()) {
                continue;
            }
            if (builder.length() > 0 && keepLineBreak) {
                builder.append('\n');
            }
            builder.append(text);
        }
        return builder.toString();
    }
}
