/*
 * Keeps in-progress statistics sessions in a map keyed by session key and moves finished ones to
 * disk for upload. startSession, recordSessionAction and endSession post their work through
 * ThreadUtil.post instead of acting on the caller's thread. endSession marks the session ended and
 * calls the base class's checkSave. saveSessionData serializes every ended session into one JSON
 * array string, writes it with writeToFile, and removes those sessions from the map only after the
 * write succeeds. The uploader created here reads those array strings back.
 */
package com.elravo.sdk.stats.session;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.BaseStatsManager;
import com.elravo.sdk.stats.common.BaseStatsUploader;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.ThreadUtil;


import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionStatsManager extends BaseStatsManager {

    /**
     * 上报数据
     */
    private Map<String, SessionData> sessionDataMap = new HashMap<>();

    public SessionStatsManager(EngineContext engineContext, StatsConfig sdkConfig) {
        super(engineContext, sdkConfig);
    }

    /**
     * Created on first use and reused afterwards.
     */
    @Override
    protected BaseStatsUploader getUploader() {
        if (uploader == null) {
            uploader = new SessionStatsUploader(engineContext, statsConfig);
        }
        return uploader;
    }

    /**
     * Each setting comes from the engine config, with a fallback default, and update then replaces
     * the current stats config values.
     */
    @Override
    public void initUploader() {
        StatsConfig.Builder config = new StatsConfig.Builder();
        config.setDataDir("noah_ads/session_data") // 日志名称
                .setUploadUrl(engineContext.getConfig().getString("session_upload_url", "http://log.example/track/noah/ad_log")) // 上传url
                .setDeleteFileCount(engineContext.getConfig().getInt("session_del_file_count", 20)) // 数据清理
                .setUploadMaxLength(engineContext.getConfig().getInt("session_upload_max_length", 2048)) // 最大上传长度
                .setFileCount(engineContext.getConfig().getInt("session_file_count", 100)) // 磁盘阈值
                .setSaveInterval(engineContext.getConfig().getInt("session_save_interval", 5)) // 保存间隔
                .setDays(engineContext.getConfig().getInt("session_days", 7)) // 保留天数
                .setUploadInterval(engineContext.getConfig().getInt("session_upload_interval", 10)) //间隔时间
                .setSaveCount(engineContext.getConfig().getInt("session_save_count", 10)) //个数阈值
                .setTaskTime(engineContext.getConfig().getInt("session_task_time", 10));//执行间隔
        statsConfig.update(config.build());
    }

    /**
     * A second start for the same key replaces the old SessionData and drops its unsaved records.
     */
    public void startSession(final String type, final JSONObject commonParam, final JSONObject pubParam) {
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                SessionData sessionData = new SessionData();
                sessionData.setState(SessionData.SessionStateDef.STARTED);
                sessionData.setCommonParam(commonParam);
                sessionData.setPubParam(pubParam);
                sessionDataMap.put(type, sessionData);
            }
        });
    }

    /**
     * A record for a key with no session in the map, because it was never started or was already
     * saved and removed, is logged and dropped. The passed object is changed in place: it gains
     * action_type here and two timestamps in addRecord.
     */
    public void recordSessionAction(final String type, final String actionType, final JSONObject param) {
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                SessionData sessionData = sessionDataMap.get(type);
                if (sessionData == null) {
                    LogUtil.log("session not started.");
                    return;
                }
                JSONObject extraParams = param;
                if (extraParams == null) {
                    extraParams = new JSONObject();
                }
                try {
                    extraParams.put(SessionData.ParamKey.ACTION_TYPE, actionType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sessionData.addRecord(extraParams);
            }
        });
    }

    public void endSession(final String type, final String sessionId) {
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                LogUtil.log("Noah-Perf", getManagerName(), "session end", "statsId:" + type, "sessionId:" + sessionId);

                SessionData session = sessionDataMap.get(type);
                if (session == null) {
                    LogUtil.log("session not started.");
                    return;
                }
                session.setSessionId(sessionId);
                session.setState(SessionData.SessionStateDef.ENDED);
                checkSave();
            }
        });
    }

    /**
     * The three calls post separate tasks in this order. The record and end steps look up the
     * session that the start step stores, so they depend on those tasks running in posting order.
     */
    public void finishSession(final String statsId, final String sessionId, final String actionName, final JSONObject commonParam, final JSONObject pubParam, final JSONObject extraParams) {
        startSession(statsId, commonParam, pubParam);
        recordSessionAction(statsId, actionName, extraParams);
        endSession(statsId, sessionId);
    }

    /**
     * True only once the map holds more sessions than the limit; with a limit of 10, ten sessions
     * give false and eleven give true. Unfinished sessions are counted too.
     */
    @Override
    protected boolean exceedsMaxSessions() {
        return sessionDataMap.size() > statsConfig.getMaxCacheCount();
    }

    /**
     * Unfinished sessions are skipped and stay in the map. If the write fails, the finished ones
     * stay as well, so the next save writes them again together with any newly finished sessions.
     */
    @Override
    protected void saveSessionData() {
        // 将需要上传的数据提取出来
        JSONArray sessionArray = new JSONArray();
        HashSet<String> removeSessionKeys = new HashSet<>();
        for (Map.Entry<String, SessionData> entry : sessionDataMap.entrySet()) {
            if (entry.getValue().isFinished()) {
                sessionArray.put(entry.getValue().toJson());
                removeSessionKeys.add(entry.getKey());
            }
        }

        // With no finished session, no file is written and onDataSaved is not called.
        if (removeSessionKeys.size() <= 0) {
            return;
        }

        // 将上传数据写到文件，写文件的期间不移除
        String jsonSave = sessionArray.toString();
        if (StringUtils2.isNotEmpty(jsonSave) && writeToFile(jsonSave)) {
            // 将成功写文件的数据删除
            for (String key : removeSessionKeys) {
                sessionDataMap.remove(key);
            }
            LogUtil.log("Noah-Perf", managerTag, "save session data", "session count:" + removeSessionKeys.size());
            onDataSaved();
        }
    }

    @Override
    protected String getManagerName() {
        return "SessionStatsManager";
    }
}
