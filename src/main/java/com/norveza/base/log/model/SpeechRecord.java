/*
 * Plain holder for one sentence-level speech entry: its id, text, speaker, start and end times,
 * and a success flag.
 */
package com.norveza.base.log.model;

public class SpeechRecord {

    private String sentenceId;
    private String sentenceText;
    /**
     * Start and end times are kept as strings, so no format or start-before-end ordering is
     * checked here.
     */
    private String startTime;
    private String endTime;
    private String speaker;
    private boolean success;

    public SpeechRecord() {
    }

    /**
     * success defaults to false, so isSuccess returns false until setSuccess(true) is called.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSentenceText() {
        return sentenceText;
    }

    public void setSentenceText(String sentenceText) {
        this.sentenceText = sentenceText;
    }

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(String sentenceId) {
        this.sentenceId = sentenceId;
    }
}
