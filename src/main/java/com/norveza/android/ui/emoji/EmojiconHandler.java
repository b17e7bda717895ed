/*
 * Keeps a static map from emoji code to image, and scans text for bracketed codes, placing an
 * image span over each match that has a cached image.
 */
package com.norveza.android.ui.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.support.global.app.AppConfig;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class makes the emoji text
 *
 */
public final class EmojiconHandler {

    /** Emoji 图片缓存 */
    private static HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    /** 搜索 emoji code 的正则表达式 */
    private static Pattern emojiPattern;

    static {
        // Matches letters, digits or underscores inside square brackets, such as [abc]; a match
        // becomes an image only if it equals a cached key exactly.
        String regex = "\\[\\w+\\]";
        emojiPattern = Pattern.compile(regex);
    }

    /**
     * @param code     表情的代码
     * @param drawable 对应的表情图片
     */
    public static void cacheDrawable(String code, Drawable drawable) {
        if (code != null) {
            drawableCache.put(code, drawable);
        }
    }


    /**
     * 匹配出其中包含的 emoji 代码，并转换成相应的图片
     */
    public static void replaceEmojis(Context context, Spannable spannable, int size, int start, int end) {
        if (TextUtils.isEmpty(spannable)) {
            return;
        }

        CharSequence text = null;
        // If end is above start, only start to end is scanned. If end is above 0 but not above
        // start, nothing is scanned. If end is 0 or less, start is reset to 0 and the whole text
        // is scanned. Codes lying only partly inside the range are not matched.
        if (end > 0) {
            if (end > start) {
                text = spannable.subSequence(start, end);
            }
        } else {
            start = 0;
            text = spannable;
        }

        if (text != null) {
            Matcher matcher = emojiPattern.matcher(text);
            while (matcher.find()) {
                String key = matcher.group();
                if (!TextUtils.isEmpty(key)) {
                    Drawable drawable = drawableCache.get(key);
                    if (drawable != null) {
                        EmojiManager.getInstance().applyNightFilter(drawable);
                    }
                    if (drawable != null) {
                        if (AppConfig.DEBUG) {
                            Log.d("EmojiconHandler", " find the emoji drawable, key = " + key);
                        }
                        EmojiSpan span = new EmojiSpan(context, drawable, size);
                        // Match offsets are relative to the scanned part, so start is added back:
                        // a match at 0 to 7 in a part starting at 5 covers 5 to 12.
                        spannable.setSpan(span, matcher.start() + start, matcher.end() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }
}
