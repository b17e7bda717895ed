/*
 * Carries the data section of the chapter-end aggregate reply. TurnChapterController reads both
 * fields after a fetch, and either field may be null.
 */
package com.norveza.reader.turnchapter;

import com.norveza.reader.freereadact.FreeReadTimeInfo;
import com.norveza.y4.aggregate.ReadAggregateInfo;

public class TurnChapterAggregateData {

    /**
     * Null skips both the database sync and the activity-change callback.
     */
    private ReadAggregateInfo.ReadAggregateFreeReadInfo freeReadInfo;

    private FreeReadTimeInfo free;

    public void setFreeReadInfo(ReadAggregateInfo.ReadAggregateFreeReadInfo freeReadInfo) {
        this.freeReadInfo = freeReadInfo;
    }

    public ReadAggregateInfo.ReadAggregateFreeReadInfo getFreeReadInfo() {
        return freeReadInfo;
    }

    public void setFree(FreeReadTimeInfo free) {
        this.free = free;
    }

    public FreeReadTimeInfo getFree() {
        return free;
    }
}
