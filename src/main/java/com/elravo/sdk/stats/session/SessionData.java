/*
 * Holds one statistics session in memory: a state flag, a common parameter object, a public
 * parameter object and an ordered list of records. Each record is a JSON object that gets two
 * timestamps when it is added. Callers set the session to started, append records, then give it a
 * session id and mark it ended; only an ended session reports isFinished. toJson turns the whole
 * session into one object under the common_param, pub_param and data keys. The nested classes hold
 * the string names used for phases, action categories and JSON keys, plus the state constants.
 */
package com.elravo.sdk.stats.session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionData {

    /**
     * 当前Session状态，未开始，进行中，结束
     */
    private int state = SessionStateDef.UNKNOWN;

    /**
     * 公共参数，一个session该字段不变
     */
    private JSONObject commonParam;

    /**
     * May start null. setSessionId creates it on demand, so once that has run it is non-null and
     * holds session_id.
     */
    private JSONObject pubParam;

    /**
     * 数据信息
     */
    private List<JSONObject> dataList = new ArrayList<>();

    /**
     * Accepts any int. isFinished compares only against ENDED, so UNKNOWN, STARTED and any other
     * value all count as unfinished.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * The manager's save step uses this to pick which sessions to serialize and remove; an
     * unfinished session stays in memory across saves.
     */
    public boolean isFinished() {
        return state == SessionStateDef.ENDED;
    }

    /**
     * Stored as given rather than copied, so later changes to the caller's object appear in
     * toJson.
     */
    public void setCommonParam(JSONObject commonParam) {
        this.commonParam = commonParam;
    }

    /**
     * Stored as the caller's object itself, and setSessionId later writes session_id into this
     * same object.
     */
    public void setPubParam(JSONObject pubParam) {
        this.pubParam = pubParam;
    }

    /**
     * Mutates the passed object: it gains a formatted local timestamp and an epoch-millisecond
     * timestamp, which overwrite any values already under those keys, and it is then appended by
     * reference. A JSONException from put is only printed, and the record is still added. A null
     * param throws NullPointerException at the first put.
     */
    public void addRecord(JSONObject param) {
        try {
            param.put(ParamKey.TIMESTAMP, currentTimestamp());
            param.put(ParamKey.MS_TIMESTAMP, System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataList.add(param);
    }

    /**
     * Creates the public parameter object if none was set, so the id is always stored; a second
     * call overwrites the earlier id.
     */
    public void setSessionId(String sessionId) {
        if (pubParam == null) {
            pubParam = new JSONObject();
        }
        try {
            pubParam.put(ParamKey.SESSION_ID, sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new formatter on each call, so no SimpleDateFormat instance, which is not
     * thread-safe, is shared. The pattern gives date, time to milliseconds and the numeric zone
     * offset, such as a value ending in .123 +0800.
     */
    private String currentTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * Null common or public parameters are left out rather than written as null. dataList is
     * assigned once and never replaced, so the data array is always written, empty when no record
     * was added, with records in insertion order. On a JSONException the error is printed and the
     * partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (commonParam != null) {
                result.put(ParamKey.COMMON_PARAM, commonParam);
            }
            if (pubParam != null) {
                result.put(ParamKey.PUB_PARAM, pubParam);
            }
            if (dataList != null) {
                JSONArray dataArr = new JSONArray();
                for (JSONObject data : dataList) {
                    dataArr.put(data);
                }
                result.put(ParamKey.DATA, dataArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Phase names written as action_type on each record, covering the steps from load through
     * price enquiry, asset fetch and auction to show, click and video playback.
     */
    public static final class PhaseName {
        /**
         * Ad load
         */
        public static final String LOAD = "phase_ad_load";

        /**
         * Ad loaded
         */
        public static final String LOADED = "phase_ad_loaded";

        /**
         * 请求ADN询价
         */
        public static final String REQUEST_ENQUIRY_PRICE = "phase_ad_request_enquiry_price";

        /**
         * 接收ADN询价结果
         */
        public static final String RECEIVE_ENQUIRY_PRICE = "phase_ad_receive_enquiry_price";

        /**
         * 请求获取物料
         */
        public static final String REQUEST_GET_ASSET = "phase_ad_request_get_asset";

        /**
         * 接收获取物料结果
         */
        public static final String RECEIVE_GET_ASSET = "phase_ad_receive_get_asset";

        /**
         * 请求获取物料价格
         */
        public static final String REQUEST_GET_ASSET_PRICE = "phase_ad_request_get_asset_price";

        /**
         * 接收获取物料价格结果
         */
        public static final String RECEIVE_GET_ASSET_PRICE = "phase_ad_receive_get_asset_price";

        /**
         * 竞价结束,获取最终结果
         */
        public static final String AUCTION = "phase_ad_auction";

        /**
         * 广告展现
         */
        public static final String SHOW = "phase_ad_show";

        /**
         * 广告点击
         */
        public static final String CLICK = "phase_ad_click";

        /**
         * 开始播放视频
         * video start
         */
        public static final String VIDEO_START = "phase_video_start";

        /**
         * 播放视频结束
         * video end
         */
        public static final String VIDEO_END = "phase_video_end";

        /**
         * 暂停播放视频
         * video pause
         */
        public static final String VIDEO_PAUSE = "phase_video_pause";

        /**
         * 恢复视频
         * video resume
         */
        public static final String VIDEO_RESUME = "phase_video_resume";
    }

    /**
     * Action category names. They prefix session keys through joinStatsKey and are stored as
     * action_category in the public parameters.
     */
    public static final class ActionCategory {
        /**
         * Ad preload
         */
        public static final String PRELOAD = "ad_preload";

        /**
         * Ad get
         */
        public static final String GET = "ad_get";
        /**
         * Ad show
         */
        public static final String SHOW = "ad_show";

        /**
         * Ad click
         */
        public static final String CLICK = "ad_click";
        /**
         * 开始播放视频
         * video start
         */
        public static final String VIDEO_START = "video_start";

        /**
         * 播放视频结束
         * video end
         */
        public static final String VIDEO_END = "video_end";

        /**
         * 暂停播放视频
         * video pause
         */
        public static final String VIDEO_PAUSE = "video_pause";

        /**
         * 恢复视频
         * video resume
         */
        public static final String VIDEO_RESUME = "video_resume";
    }

    /**
     * JSON key names shared by the record builders, SessionData.toJson and the uploader's all_data
     * wrapper.
     */
    public static final class ParamKey {

        public static final String QUOTE_PRICE_ADN_ID = "quote_price_adn_id";

        /**
         * 广告平台信息
         */
        public static final String REQUEST_ADN_INFO = "request_adn_info";

        /**
         * 接收ADN询价结果
         */
        public static final String ADN_PRICE_INFO = "adn_price_info";

        /**
         * 获取物料价格结果
         */
        public static final String ADN_AD_INFO = "adn_ad_info";

        /**
         * 胜出
         */
        public static final String WIN_STATUS = "win_status";

        /**
         * 成功获取物料
         */
        public static final String GET_ASSET_STATUS = "get_asset_status";

        /**
         * 辅助顺序
         */
        public static final String ASSIST_PRIORITY = "assist_priority";

        /**
         * 竞价结果总信息
         */
        public static final String BID_INFO = "bid_info";

        /**
         * 广告类型
         */
        public static final String AD_TYPE = "ad_type";

        /**
         * requestId
         */
        public static final String REQUEST_ID = "request_id";
        public static final String ACTION_CATEGORY = "action_category";

        public static final String ALL_DATA = "all_data";
        public static final String DATA = "data";
        public static final String COMMON_PARAM = "common_param";
        public static final String PUB_PARAM = "pub_param";

        /**
         * 接收物料时间
         */
        public static final String ASSET_RECEIVE_TIMESTAMP = "asset_receive_timestamp";

        public static final String PRICE_RE_COST = "price_re_cost";
        public static final String ERROR_CODE = "error_code";
        public static final String BIDDING_TYPE = "bidding_type";
        public static final String PRICE_SE_TP = "price_se_tp";

        public static final String AD_SEARCH_ID = "ad_search_id";
        public static final String CREATIVE_TYPE = "creative_type";
        public static final String ACTION_TYPE = "action_type";

        public static final String TIMESTAMP = "timestamp";
        public static final String MS_TIMESTAMP = "ms_timestamp";
        public static final String SESSION_ID = "session_id";
        public static final String SLOT_KEY = "slot_key";
        public static final String STATUS = "status";
        public static final String SEARCH_ID = "search_id";
        public static final String SEARCH_PRICE_ID = "search_price_id";
        public static final String PRE_SESSION_ID = "pre_session_id";

        public static final String ADN_ID = "adn_id";
        public static final String IDEA_ID = "idea_id";
        public static final String ADN_NODE_TYPE = "adn_node_type";
        public static final String ADN_BID_TYPE = "adn_bid_type";
        public static final String IS_ASSIST = "is_assist";
        public static final String GET_ASSET_SEQUENCE = "get_asset_sequence";
        public static final String PRIORITY = "priority";
        public static final String BIDDING_FROM = "bidding_from";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String BIDDER_NAME = "biddername";
        public static final String LOADED = "loaded";
        public static final String PLACEMENT_ID = "placement_id";
        public static final String EXP_IDS = "exp_ids";
        public static final String PRICE_AND_AD = "price_and_ad";
        public static final String CACHE = "cache";
        public static final String ADN_APP_KEY = "adn_app_key";
    }

    /**
     * An annotation type used only to hold int constants. UNKNOWN is the value of a fresh
     * SessionData, the manager sets STARTED when it creates a session, and endSession sets ENDED.
     */
    public @interface SessionStateDef {

        /**
         * initial
         */
        int UNKNOWN = -1;
        /**
         * 已经开始
         */
        int STARTED = 1;
        /**
         * 已经结束
         */
        int ENDED = 2;
    }

}
