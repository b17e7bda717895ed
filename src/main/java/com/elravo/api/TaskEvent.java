package com.elravo.api;

import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of an ad request (send, receive, error, timeout, ...) for the app's task listener.
 */
public class TaskEvent {

    public String id;
    public String taskId;
    public String slotKey;
    public long time;
    public Map<String, String> extraInfo;

    /** The source's id, name and placement, for an event about that source. */
    public static Map<String, String> generateExtraInfo(AdnInfo adnInfo, Object adapter) {
        Map<String, String> info = new HashMap<>();
        if (adnInfo != null) {
            info.put("adn_id", String.valueOf(adnInfo.getAdnId()));
            info.put("adn_name", adnInfo.getAdnName());
            info.put("placement_id", adnInfo.getPlacementId());
        }
        return info;
    }

    /** As above, with the error's code and message. */
    public static Map<String, String> generateExtraInfo(AdnInfo adnInfo, Object adapter, int errorCode, String errorMessage) {
        Map<String, String> info = generateExtraInfo(adnInfo, adapter);
        info.put("error_code", String.valueOf(errorCode));
        info.put("error_msg", errorMessage);
        return info;
    }
}
