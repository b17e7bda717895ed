package com.bravadex.android.downloads.manager;

import android.content.ContentValues;
import android.net.Uri;

/**
 * 一个下载请求的基本信息：下载地址、标题与描述、是否允许漫游（保存位置与通知开关为默认值）。
 */
public class BaseRequest {

    protected final Uri mUri;
    protected Uri mDestinationUri;
    protected String mTitle;
    protected String mDescription;
    protected boolean mShowNotification = true;
    protected boolean mAllowRoaming = true;

    public BaseRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        String scheme = uri.getScheme();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        mUri = uri;
    }

    public BaseRequest setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BaseRequest setTitleAndDescription(String title, String description) {
        mTitle = title;
        mDescription = description;
        return this;
    }

    public BaseRequest setAllowedOverRoaming(boolean allowed) {
        mAllowRoaming = allowed;
        return this;
    }

    protected ContentValues toContentValues(String packageName) {
        ContentValues values = new ContentValues();
        values.put("uri", mUri.toString());
        if (mDestinationUri != null) {
            values.put("hint", mDestinationUri.toString());
        }
        putIfNonNull(values, "title", mTitle);
        putIfNonNull(values, "description", mDescription);
        values.put("allow_roaming", mAllowRoaming);
        return values;
    }

    protected static void putIfNonNull(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }
}
