/*
 * Gson-mapped reply of the TTS URL endpoint: a book id, a speaker and a list of per-chapter audio
 * packages, each with size, chapter id, download URL, play type and duration. TtsUrlFetcher also
 * builds one locally from a completed download record.
 */
package com.norveza.y4.g.tts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 音包信息,包括音包下载地址,类型
 */

public class AudioBagInfo {
    @SerializedName("bookId")
    private String bookId;
    @SerializedName("bagInfo")
    private List<BagItem> bagInfo;
    @SerializedName("speaker")
    private String speaker;

    public List<BagItem> getBagInfo() {
        return bagInfo;
    }

    public void setBagInfo(List<BagItem> bagInfo) {
        this.bagInfo = bagInfo;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public static class BagItem {

        @SerializedName("bagSize")
        private long bagSize;
        @SerializedName("chapterId")
        private String chapterId;
        @SerializedName("bagUrl")
        private String bagUrl;
        /**
         * Maps the JSON key "playType"; getLocalBag sets it to 1 for locally completed packages.
         */
        @SerializedName("playType")
        private int type;
        /**
         * Filled only by Gson, since there is no setter; locally built items keep 0.
         */
        @SerializedName("duration")
        private long duration;

        public long getDuration() {
            return duration;
        }

        public long getBagSize() {
            return bagSize;
        }

        public void setBagSize(long bagSize) {
            this.bagSize = bagSize;
        }

        public String getChapterId() {
            return chapterId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public String getBagUrl() {
            return bagUrl;
        }

        public void setBagUrl(String bagUrl) {
            this.bagUrl = bagUrl;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
