/*
 * Builds flat string maps that describe upgrade requests, server responses and downloads, tags
 * them with an event id and an SDK version, and sends them to the platform statistics service
 * under one event category. Each public method first converts the request or response into a new
 * map, then adds ev_id and any error fields, and passes the result to onStat. The integer
 * constants are the event ids that callers pass in.
 */
package com.uc.upgrade;

import com.uc.platform.base.PlatformInnerAPI;
import com.uc.platform.base.service.stat.StatMapBuilder;
import com.uc.upgrade.entry.IUpgradeResponse;
import com.uc.upgrade.sdk.IUpgradeParam;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EventStat {

    private static final String EV_CT_UPGRADE = "sdk_upgrade_android";
    private static final String ERR_CODE = "err_code";
    private static final String ERR_MSG = "err_msg";
    private static final String EV_ID = "ev_id";
    private static final String SDK_VERSION = "sdk_ver";
    private static final String ARG1_REQUEST = "request";
    private static final String ARG1_RESPONSE = "response";
    private static final String ARG1_DOWNLOAD = "download";

    /**
     * 请求升级
     */
    public static final int REQ_EV_START = 100;
    public static final int REQ_EV_NO_NET = 101;
    public static final int REQ_EV_ENCODE_PB_FAIL = 102;
    public static final int REQ_EV_ENCRYPT_FAIL = 103;
    public static final int REQ_EV_POST = 104;

    /**
     * 请求结果
     */
    public static final int RESP_EV_SUCCESS = 200;
    public static final int RESP_EV_FAIL = 201;

    /**
     * 下载
     */
    public static final int DWN_EV_START = 300;
    public static final int DWN_EV_SUCCESS = 301;
    public static final int DWN_EV_FAIL = 302;
    public static final int DWN_EV_URL_NULL = 303;
    public static final int DWN_EV_NO_NET = 304;
    public static final int DWN_EV_NO_WIFI = 305;
    public static final int DWN_EV_FILE_EXIST = 306;
    public static final int DWN_EV_RECOVER = 307;
    public static final int DWN_EV_CANCEL_RECOVER = 308;
    public static final int DWN_EV_SERVER_LIMIT_WIFI = 309;

    /**
     * Writes into the caller's map, so the map must be mutable. Any existing sdk_ver entry is
     * overwritten with "3.1" before the map is copied into the stat builder.
     */
    public static void onStat(String arg1, Map<String, String> map) {
        map.put(SDK_VERSION, "3.1");
        PlatformInnerAPI.statSdk(EV_CT_UPGRADE, "", arg1, false,
                StatMapBuilder.newInstance().put(map));
    }

    public static void request(IUpgradeParam param, int evId) {
        Map<String, String> map = requestToMap(param);
        // The id is stored as decimal text, so REQ_EV_POST is sent as ev_id "104".
        map.put(EV_ID, String.valueOf(evId));
        onStat(ARG1_REQUEST, map);
    }

    public static void responseSuccess(IUpgradeParam param, IUpgradeResponse response, int evId) {
        Map<String, String> map = requestToMap(param);
        // The request and response key sets do not overlap, so putAll only adds entries and loses
        // none of the request fields.
        map.putAll(responseToMap(response));
        map.put(EV_ID, String.valueOf(evId));
        onStat(ARG1_RESPONSE, map);
    }

    public static void responseFail(IUpgradeParam param, int errCode, String msg) {
        Map<String, String> map = requestToMap(param);
        map.put(ERR_CODE, String.valueOf(errCode));
        map.put(ERR_MSG, msg);
        // The event id is fixed to RESP_EV_FAIL (201); callers supply only the error code and
        // message.
        map.put(EV_ID, String.valueOf(RESP_EV_FAIL));
        onStat(ARG1_RESPONSE, map);
    }

    public static void download(IUpgradeResponse response, int evId) {
        Map<String, String> map = responseToMap(response);
        map.put(EV_ID, String.valueOf(evId));
        onStat(ARG1_DOWNLOAD, map);
    }

    public static void downloadFail(IUpgradeResponse response, int errorCode) {
        Map<String, String> map = responseToMap(response);
        // This always records DWN_EV_FAIL (302) together with the error code, unlike download,
        // which takes any id.
        map.put(EV_ID, String.valueOf(DWN_EV_FAIL));
        map.put(ERR_CODE,String.valueOf(errorCode));
        onStat(ARG1_DOWNLOAD, map);
    }


    private static Map<String, String> requestToMap(IUpgradeParam param) {
        // A fresh HashMap is created on each call, which is why onStat can safely add keys to it.
        Map<String, String> map = new HashMap<>();
        map.put("upd_type", String.valueOf(param.getUpgradeType()));
        map.put("child_ver", param.getChildVersion());
        map.put("product_id", param.getProductId());
        // Only bid is URL-encoded, using the single-argument form that relies on the platform
        // default charset; every other field is stored as given.
        map.put("bid", URLEncoder.encode(param.getBid()));
        map.put("pfid", param.getPfid());
        map.put("lang", param.getLanguage());
        map.put("target_product_id", param.getTargetProductId());
        return map;
    }

    private static Map<String, String> responseToMap(IUpgradeResponse response) {
        Map<String, String> map = new HashMap<>();
        map.put("name", response.getName());
        // The booleans become the text "true" or "false", and the publish type becomes its decimal
        // string.
        map.put("has_new_ver", String.valueOf(response.hasNewVersion()));
        map.put("cut_peak", String.valueOf(response.isCutPeak()));
        map.put("publish_type", String.valueOf(response.getPublishType()));
        map.put("ver", response.getVersion());
        return map;
    }
}
