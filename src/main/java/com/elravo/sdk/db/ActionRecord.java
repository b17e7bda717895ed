package com.elravo.sdk.db;

import java.util.Arrays;
import java.util.UUID;

/**
 * One ad action of the user (a request sent, an ad shown) on a slot and placement, as kept in the
 * ad database.
 */
public class ActionRecord {

    private final String mId;
    private final String mSlotId;
    private final String mActionType;
    private final String mPlacementId;
    private final long mTime;
    private final int mActionHash;

    /** A record read back from the database. */
    public ActionRecord(String id, String slotId, String actionType, String placementId, long time, int actionHash) {
        mId = id;
        mSlotId = slotId;
        mActionType = actionType;
        mPlacementId = placementId;
        mTime = time;
        mActionHash = actionHash;
    }

    /** A new record of an action now; the hash tells apart actions on different ads and sessions. */
    public ActionRecord(String slotId, String actionType, String placementId, String adId, String sessionId) {
        this(UUID.randomUUID().toString(), slotId, actionType, placementId, System.currentTimeMillis(),
                Arrays.hashCode(new Object[]{slotId, actionType, placementId, adId, sessionId}));
    }

    public String getId() {
        return mId;
    }

    public String getSlotId() {
        return mSlotId;
    }

    public String getActionType() {
        return mActionType;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public long getTime() {
        return mTime;
    }

    public int getActionHash() {
        return mActionHash;
    }
}
