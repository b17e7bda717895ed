package com.norveza.bean;

import com.bravadex.android.audio.bean.SpeakerInfo;
import com.norveza.reader.speech.SpeechSettings;

import java.util.Collections;
import java.util.List;

/**
 * What the listen player shows: the book, its chapters, the speakers and the speed.
 */
public class ListenBookInfo {

    private String bookId;
    private String bookName;
    private String coverUrl;
    private String chapterName;
    private String topClass;
    private int fileFormat;
    private int totalChapter;
    private int chapterNum;
    private boolean supportBackground;
    private boolean supportDownload;
    private boolean offlineAvailable;
    private List<SpeakerInfo> speakerList;
    private String currentSpeakerId;
    private List<? extends CatalogInfo> chapterList;
    private Float[] speedConfig;
    private float speed;
    private float speedFactor = 1f;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.coverUrl = imageUrl;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getTopClass() {
        return topClass;
    }

    public void setTopClass(String topClass) {
        this.topClass = topClass;
    }

    public int getFormat() {
        return fileFormat;
    }

    public void setFileFormat(int fileFormat) {
        this.fileFormat = fileFormat;
    }

    public int getTotalChapter() {
        return totalChapter;
    }

    public void setTotalChapter(int totalChapter) {
        this.totalChapter = totalChapter;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setSupportBackground(boolean supportBackground) {
        this.supportBackground = supportBackground;
    }

    public void setSupportDownload(boolean supportDownload) {
        this.supportDownload = supportDownload;
    }

    public boolean isOfflineAvailable() {
        return offlineAvailable;
    }

    public List<SpeakerInfo> getSpeakerList() {
        return speakerList;
    }

    public void setSpeakerInfoList(List<SpeakerInfo> speakerList) {
        this.speakerList = speakerList;
    }

    public String getCurrentSpeakerId() {
        return currentSpeakerId;
    }

    public void setCurrentSpeakerId(String speakerId) {
        this.currentSpeakerId = speakerId;
    }

    /** The builder hands in the stored speaker, the id the speaker list is matched on. */
    public void setSpeakerName(String speakerName) {
        this.currentSpeakerId = speakerName;
    }

    public List<CatalogInfo> getCatalogList() {
        return chapterList == null ? null : Collections.unmodifiableList(chapterList);
    }

    public void setChapterList(List<? extends CatalogInfo> chapterList) {
        this.chapterList = chapterList;
    }

    public Float[] getSpeedConfig() {
        return speedConfig;
    }

    /**
     * The speeds to choose from are the speech engine's rates (SpeechSettings), whose default reads
     * at 1x: the label shows a rate as the speed dialog does, 0.5 as 1.0.
     */
    public void setSpeedList(Float[] speedList) {
        this.speedConfig = speedList;
        this.speedFactor = 1f / SpeechSettings.DEFAULT_VOICE_SPEED;
    }

    /** Speed can be changed when the player was given the speeds to choose from. */
    public boolean isSpeedChangeSupported() {
        return speedConfig != null && speedConfig.length > 0;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed == null ? 0f : speed;
    }

    public void setCurrentSpeed(Float speed) {
        setSpeed(speed);
    }

    public float getSpeedFactor() {
        return speedFactor;
    }
}
