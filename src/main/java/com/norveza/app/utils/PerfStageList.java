/*
 * Holds the seven launch stages, named t1 to t7, in a fixed order. PerfTracker addresses them by
 * index 0 to 6, so the order of the adds is part of the contract. Alongside them it keeps a flag
 * recording whether the hot-start data has been sent.
 */
package com.norveza.app.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PerfStageList {

    public List<PerfStage> stages;
    private boolean hotStartDone;

    public PerfStageList() {
        stages = new ArrayList<>(7);
        stages.add(new PerfStage("app_start", "t1"));
        stages.add(new PerfStage("app_init", "t2"));
        stages.add(new PerfStage("app_show", "t3"));
        stages.add(new PerfStage("ad_start", "t4"));
        stages.add(new PerfStage("ad_show", "t5"));
        stages.add(new PerfStage("ad_disappear", "t6"));
        stages.add(new PerfStage("app_background", "t7"));
    }

    public boolean isHotStartDone() {
        return hotStartDone;
    }

    public void setHotStartDone(boolean hotStartDone) {
        this.hotStartDone = hotStartDone;
    }

    /**
     * Returns null for an index past the end, for example 7. A negative index is not checked and
     * throws from ArrayList.
     */
    public PerfStage getStage(int index) {
        if (index >= stages.size()) {
            return null;
        } else {
            return stages.get(index);
        }
    }

    @Override
    public String toString() {
        // Serializes the whole object, including hotStartDone and the stages as an array, without
        // stage names because they are transient.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Builds an object keyed by stage name that contains only recorded stages. If just t1 and t3
     * are set, the result is {"t1":{...},"t3":{...}}.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        for (PerfStage stage : stages) {
            if (stage.isTimeValid()) {
                JsonElement jsonElement = gson.toJsonTree(stage);
                jsonObject.add(stage.getName(), jsonElement);
            }
        }
        return jsonObject.toString();
    }
}
