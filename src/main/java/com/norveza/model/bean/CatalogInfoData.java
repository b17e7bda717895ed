/*
 * Forms a three-level tree: CatalogInfoData holds a list of ChapterList entries plus one Meta.
 * Each ChapterList is a volume that holds a list of Volume entries, and each Volume is a single
 * chapter. These inner names are swapped against what they hold, so ChapterList carries volume ids
 * and Volume carries chapter ids. The nesting matches the chapterList/volumeList shape that
 * JsonCatalogParser walks. All members are plain getter/setter pairs with no validation, and lists
 * are kept by reference.
 */
package com.norveza.model.bean;

import java.util.List;

public class CatalogInfoData {
    /**
     * Null until set; the getter returns the same list object, not a copy.
     */
    private List<ChapterList> chapterList;
    /**
     * Whole-catalog values that sit beside the volume list rather than inside any volume.
     */
    private Meta meta;

    public void setChapterList(List<ChapterList> chapterList) {
        this.chapterList = chapterList;
    }

    public List<ChapterList> getChapterList() {
        return this.chapterList;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return this.meta;
    }

    public static class Meta {
        private String baseUrl;
        /**
         * Not derived from the lists; it can differ from the actual number of Volume entries.
         */
        private int totalChapterNum;
        /**
         * An int here, whereas CatalogData keeps updateType as a string.
         */
        private int updateType;
        private String checkupParams;

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return this.baseUrl;
        }

        public void setTotalChapterNum(int totalChapterNum) {
            this.totalChapterNum = totalChapterNum;
        }

        public int getTotalChapterNum() {
            return this.totalChapterNum;
        }

        public void setUpdateType(int updateType) {
            this.updateType = updateType;
        }

        public int getUpdateType() {
            return this.updateType;
        }

        public void setCheckupParams(String checkupParams) {
            this.checkupParams = checkupParams;
        }

        public String getCheckupParams() {
            return this.checkupParams;
        }

    }

    /**
     * 单独章节信息
     */
    public static class Volume {
        /**
         * One chapter's values; status and ordid are plain ints with no range check.
         */
        private String chapterId;
        private String name;
        private String url;
        private int status;
        /**
         * Chapter order number, comparable to the chapterOrdid that JsonCatalogParser uses to find
         * the highest order in a book.
         */
        private int ordid;
        /**
         * The getter is getIsFree rather than isFree because it follows the field name.
         */
        private boolean isFree;
        private int wordCount;

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public String getChapterId() {
            return this.chapterId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return this.status;
        }

        public void setOrdid(int ordid) {
            this.ordid = ordid;
        }

        public int getOrdid() {
            return this.ordid;
        }

        public void setIsFree(boolean isFree) {
            this.isFree = isFree;
        }

        public boolean getIsFree() {
            return this.isFree;
        }

        public void setWordCount(int wordCount) {
            this.wordCount = wordCount;
        }

        public int getWordCount() {
            return this.wordCount;
        }

    }

    /**
     * 章节信息
     */
    public static class ChapterList {
        /**
         * One volume and its chapters.
         */
        private String volumeId;
        private String volumeName;
        /**
         * Kept as a string, so sorting by it is lexicographic: "10" sorts before "2".
         */
        private String volumeOrder;
        /**
         * Null until set; each entry is one chapter of this volume.
         */
        private List<Volume> volumeList;

        public void setVolumeId(String volumeId) {
            this.volumeId = volumeId;
        }

        public String getVolumeId() {
            return this.volumeId;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public String getVolumeName() {
            return this.volumeName;
        }

        public void setVolumeOrder(String volumeOrder) {
            this.volumeOrder = volumeOrder;
        }

        public String getVolumeOrder() {
            return this.volumeOrder;
        }

        public void setVolumeList(List<Volume> volumeList) {
            this.volumeList = volumeList;
        }

        public List<Volume> getVolumeList() {
            return this.volumeList;
        }

    }

}
