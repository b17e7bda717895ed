package com.norveza.reader.ad;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 看激励视频批量下载的章节包列表接口的返回
 */
public class RewardBatchDataResource {

    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private RewardBatchInfoDataSource data;

    public String getStatus() {
        return status;
    }

    public RewardBatchInfoDataSource getData() {
        return data;
    }

    public static class RewardBatchInfoDataSource {
        @SerializedName("batchInfo")
        private BatchInfo batchInfo;

        public BatchInfo getBatchInfo() {
            return batchInfo;
        }
    }

    /**
     * 免费（看视频解锁）的章节包
     */
    public static class BatchInfo {
        @SerializedName("freeInfo")
        private List<ChapterBatchInfo> freeInfo;

        public List<ChapterBatchInfo> getFreeInfo() {
            return freeInfo;
        }

        public void setFreeInfo(List<ChapterBatchInfo> freeInfo) {
            this.freeInfo = freeInfo;
        }
    }
}
