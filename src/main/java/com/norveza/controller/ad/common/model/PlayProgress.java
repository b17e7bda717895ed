/*
 * Tracks one video playback for reporting. The player feeds positions through updatePosition, and
 * start, onPause, onResume, onComplete and onQuit mark segment boundaries. Each pause, completion
 * or quit adds the current position minus the segment's start position to playedTime, so the
 * totals are right only for calls in the order start, alternating pause and resume, then complete
 * or quit. EventReporter2 reads these values and reports them divided by 1000.
 */
package com.norveza.controller.ad.common.model;

public class PlayProgress {

    private boolean started = false;

    private boolean hasError = false;

    private int mErrorCode;

    private int errorDetail;

    // Accumulated playing time across resumed segments
    private long playedTime;

    // Position at which the current playing segment began
    private long segmentStart;

    private long currentPosition;

    private long mDuration;

    /**
     * Highest position ever passed to updatePosition; it never decreases, so seeking backwards
     * leaves it unchanged.
     */
    private long maxPosition;

    private boolean mIsComplete = false;

    private long startTimestamp;

    public long getPlayedTime() {
        return playedTime;
    }

    public long getMaxPosition() {
        return maxPosition;
    }

    public String getStartTimestamp() {
        return String.valueOf(startTimestamp);
    }

    public void start() {
        started = true;
        startTimestamp = System.currentTimeMillis();
        // The first segment counts from 0, e.g. a pause at 5000 adds 5000 to playedTime.
        segmentStart = 0L;
    }

    public void onPause() {
        playedTime += currentPosition - segmentStart;
    }

    public void onResume() {
        segmentStart = currentPosition;
    }

    /**
     * The position is forced to the duration so the last segment counts to the end even if the
     * last update came earlier; e.g. segment start 20000, duration 30000 adds 10000.
     */
    public void onComplete() {
        currentPosition = mDuration;
        mIsComplete = true;

        playedTime += currentPosition - segmentStart;
    }

    public void onQuit() {
        playedTime += currentPosition - segmentStart;
    }

    public void setError(int errorCode, int errorDetail) {
        hasError = true;
        mErrorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public void updatePosition(long current, long duration) {
        currentPosition = current;
        mDuration = duration;

        if (maxPosition < current) {
            maxPosition = current;
        }
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

}
