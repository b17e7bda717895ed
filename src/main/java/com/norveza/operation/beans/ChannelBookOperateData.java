/*
 * Turns a feed channel message into a ChannelBookOperateData holding book details, a route URL and
 * a message type, and keeps the raw JSON alongside. parse is not a pure conversion. Before
 * returning, it hands the message's clickId to the NorvezaHost service and writes the actId into
 * shared preferences under KEY_OPERATE_ACTIVITY_FEED_ACT_ID. A message without msgType causes
 * neither side effect and yields null. mMsgType carries the message's numeric type, whose named
 * values are the TYPE_ constants.
 */
package com.norveza.operation.beans;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import org.json.JSONObject;

/**
 * feedChannel 数据实体。
 */
public class ChannelBookOperateData {
    /**
     * Preference key, in the com.norveza.controller_preferences file, under which parse stores the
     * actId of the latest message it accepts.
     */
    public static final String KEY_OPERATE_ACTIVITY_FEED_ACT_ID = "key_operate_activity_feed_act_id";
    public static final String TAG = "FeedChannel";

    /**
     * Numeric values of msgType; the field default and the optInt fallback in parse are both
     * TYPE_READER.
     */
    public static final int TYPE_READER = 0x1;
    public static final int TYPE_SCHEME_URL = 0x2;

    private String mBookId;
    private String mBookName;
    private String mTopClass;
    private String mFormats;
    /**
     * Full text of the source JSON as produced by JSONObject.toString, so the whole message stays
     * available after parsing.
     */
    private String mJsonData;
    private String mRouteUrl;
    private String mActId;
    private int mMsgType = TYPE_READER;

    /**
     * jsonObject must be non-null; the debug log and the has check both dereference it.
     */
    public static ChannelBookOperateData parse(final JSONObject jsonObject) {
        if (AppConfig.DEBUG) {
            AppLog.debug("FeedChannel", "ChannelBookOperateData parse jsonObject=" + jsonObject.toString());
        }

        // msgType	Int	消息类型 1小说 2 routeUrl
        // 如果没有这个属性，就不处理消息。
        final boolean isValid = jsonObject.has("msgType");
        // Returning here skips both the clickId hand-off and the preference write below, so such
        // messages change no host or preference state.
        if (!isValid) {
            return null;
        }
        if (AppConfig.DEBUG) {
            AppLog.debug("FeedChannel", "ChannelBookOperateData parse jsonObject===need deal=" + jsonObject);
        }

        final String bookId = jsonObject.optString("bookId");
        final String bookName = jsonObject.optString("bookName");
        final String formats = jsonObject.optString("formats");
        final String topClass = jsonObject.optString("topClass");
        final String routeUrl = jsonObject.optString("routeUrl");
        final String actId = jsonObject.optString("actId");
        // 将clickId交给宿主服务。
        final String clickId = jsonObject.optString("clickId");
        // This runs for every accepted message. When clickId is absent, an empty string is passed.
        ServiceManager.getService(NorvezaHost.class).setUserAgent(clickId);

        // msgType is known to be present here, so the TYPE_READER fallback applies only when its
        // value is not numeric. A numeric string such as "2" is coerced to 2.
        final int msgType = jsonObject.optInt("msgType", TYPE_READER);

        final ChannelBookOperateData chanData = new ChannelBookOperateData();
        chanData.setBookId(bookId);
        chanData.setBookName(bookName);
        chanData.setFormats(formats);
        chanData.setTopClass(topClass);
        chanData.setJsonData(jsonObject.toString());
        chanData.setRouteUrl(routeUrl);
        chanData.setActId(actId);
        chanData.setMsgType(msgType);
        // The write happens on each accepted message and stores the parsed value as is. A message
        // without actId therefore overwrites any earlier id with an empty string.
        SharedPrefsUtils.putString(
                "com.norveza.controller_preferences",
                KEY_OPERATE_ACTIVITY_FEED_ACT_ID,
                actId);
        return chanData;
    }

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(final String bookId) {
        mBookId = bookId;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(final String bookName) {
        mBookName = bookName;
    }

    public String getTopClass() {
        return mTopClass;
    }

    public void setTopClass(final String topClass) {
        mTopClass = topClass;
    }

    public String getFormats() {
        return mFormats;
    }

    public void setFormats(final String formats) {
        mFormats = formats;
    }

    public String getJsonData() {
        return mJsonData;
    }

    public void setJsonData(final String jsonData) {
        mJsonData = jsonData;
    }

    public String getRouteUrl() {
        return mRouteUrl;
    }

    public void setRouteUrl(final String routeUrl) {
        mRouteUrl = routeUrl;
    }

    public String getActId() {
        return mActId;
    }

    public void setActId(final String actId) {
        mActId = actId;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(final int msgType) {
        mMsgType = msgType;
    }

    /**
     * Lists only the book fields and actId; the route URL, message type and raw JSON are left out.
     */
    @Override
    public String toString() {
        return "ChannelBookOperateData{"
                + "mBookId='" + mBookId + '\''
                + ", mBookName='" + mBookName + '\''
                + ", mTopClass='" + mTopClass + '\''
                + ", mFormats='" + mFormats + '\''
                + "\uff0cacdId =" + mActId + '\''
                + '}';
    }
}
