/*
 * Base manager for WA stats. It filters incoming events by sampling rules, buffers the accepted
 * ones in memory, and writes them as one text payload to a file in saveData, then uploads unless a
 * subclass turns auto-upload off. Sampling rules are parsed once, from the config, in the
 * constructor. Buffering happens on thread 4, and saveData clears the buffer only after a
 * successful write.
 */
package com.elravo.sdk.stats.webanalytics;

import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.common.model.StatsRecord;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsManager;
import com.elravo.sdk.stats.common.StatsUploader;
import com.elravo.sdk.util.StringUtils2;
import com.elravo.sdk.util.StringUtils3;
import com.elravo.sdk.util.ThreadUtil;
import com.elravo.sdk.util.Logger3;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaStatsManager extends StatsManager {
    /**
     * Null until loadRules receives non-empty data; null or empty means every event is kept.
     */
    private ArrayList<EventRule> rateRules;
    /**
     * Appended to by the runnable posted in enqueue and cleared by saveData after a successful
     * write; isFull compares its size with the configured cache limit.
     */
    private List<StatsRecord> pendingEvents = new ArrayList<StatsRecord>();

    public WaStatsManager(EngineContext context, StatsConfig config) {
        super(context, config);
        // Rules are loaded only here, so later config updates from configureUpload do not change
        // sampling for this instance.
        loadRules(config.getSampleRules());
    }

    /**
     * Builds an event without a task, copies in the given map, then applies the same filtering and
     * queuing as enqueue.
     */
    public void trackEvent(String category, String action, Map<String, String> bu) {
        StatsEvent event = new StatsEvent(category, action);
        event.putAll(bu);
        enqueue(event);
    }

    public void enqueue(final StatsEvent event) {
        final String category = event.getCategory();
        final String action = event.getAction();
        // Events with an empty category or action, or rejected by sampling, are dropped before
        // anything is queued.
        if ((StringUtils2.isEmpty(category) || StringUtils2.isEmpty(action)) || !isSampled(category, action)) {
            Logger3.error(TAG, "stats ev info cancel, data is invalidate or upload switch is close, category = " + category + ", adAction = " + action);
            return;
        }

        // Adding the event and running the save check happen on thread 4, after enqueue has
        // returned.
        ThreadUtil.post(4, new Runnable() {
            @Override
            public void run() {
                pendingEvents.add(event);
                checkSave();
            }
        });
    }

    @Override
    public void configureUpload() {
    }

    @Override
    protected StatsUploader getUploader() {
        if (uploader == null) {
            uploader = new WaStatsDataUploader(context, config);
        }
        return uploader;
    }

    @Override
    protected void saveData() {
        String payload = buildPayload();
        // Pending events are cleared only when the write succeeds, so a failed save leaves them in
        // memory for the next attempt.
        if (saveToFile(payload)) {
            Logger3.debug(TAG, "save data success");
            pendingEvents.clear();
            if (isAutoUpload()) {
                upload();
            }
        } else {
            Logger3.error(TAG, "save data failed");
        }
    }

    /**
     * Subclasses return false to save without uploading.
     */
    protected boolean isAutoUpload() {
        return true;
    }

    @Override
    protected void onFlush() {
        super.onFlush();
    }

    @Override
    protected String getLogTag() {
        return "WaStatsManager";
    }

    @Override
    protected boolean isFull() {
        // Strictly greater than, so with a limit of 50 the buffer counts as full at 51 events.
        return pendingEvents.size() > config.getMaxCacheCount();
    }

    private String buildPayload() {
        StringBuilder sb = new StringBuilder();
        Map<String, String> param = context.getCommonParamsModel().getParams();
        // The first line is lt=uc followed by each common param as a backtick-prefixed key=value
        // pair, and an empty value leaves just key=. For example, params a=1 and b empty give
        // lt=uc`a=1`b=. Each pending record then goes on its own line.
        sb.append("lt=uc");
        for (Map.Entry<String, String> entry : param.entrySet()) {
            sb.append('`');
            sb.append(entry.getKey());
            sb.append('=');
            String value = entry.getValue();
            if (!StringUtils3.isEmpty(value)) {
                sb.append(value);
            }
        }
        for (StatsRecord record : pendingEvents) {
            String s = record.toString();
            sb.append("\n");
            sb.append(s);
        }
        return sb.toString();
    }

    private void loadRules(String data) {
        // Empty data leaves any existing rules untouched.
        if (StringUtils2.isEmpty(data)) {
            return;
        }
        if (rateRules != null) {
            rateRules.clear();
        } else {
            rateRules = new ArrayList<>();
        }
        JSONArray array;
        try {
            array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    String category = obj.optString("category");
                    String action = obj.optString("action");
                    // A missing rate defaults to 100; a rate outside 1 to 100 drops the rule
                    // entirely.
                    int rate = obj.optInt("rate", 100);
                    if (rate > 100 || rate <= 0) {
                        continue;
                    }
                    EventRule rule = new EventRule(category, action, rate);
                    rateRules.add(rule);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, the rules parsed before the error stay in the list.
            e.printStackTrace();
        }
    }

    private boolean isSampled(String category, String action) {
        if (rateRules == null || rateRules.isEmpty()) {
            return true;
        }
        // A rule whose category is * drops every event, wherever it sits in the list.
        for (EventRule rule : rateRules) {
            if ("*".equals(rule.category)) { //拦截所有
                return false;
            }
        }
        // Rules are checked in list order, and the first with the same category and either * or
        // the same action decides; same-category rules for other actions are passed over.
        for (EventRule rule : rateRules) {
            if (category.equals(rule.category)) { //通配至不同的action
                if ("*".equals(rule.action)) {
                    return false;
                }
                if (action.equals(rule.action)) { //指定具体的category - action
                    // nextInt(101) yields 0 to 100 inclusive. A rate of 30 keeps an event when the
                    // draw is 30 or less, which is 31 in 101 draws, and a rate of 100 always keeps
                    // it.
                    int ratio = (new Random()).nextInt(101); //取0-100数字
                    if (rule.rate >= ratio) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        // Events matched by no rule are kept.
        return true;
    }

    /**
     * One sampling rule: category and action may be * as wildcards, and rate is the keep
     * percentage, from 1 to 100.
     */
    private static class EventRule {
        String category;
        String action;
        int rate;

        public EventRule(String category, String action, int rate) {
            this.category = category;
            this.action = action;
            this.rate = rate;
        }
    }
}
