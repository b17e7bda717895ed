package com.norveza.reader.ad;

import java.util.List;

/**
 * 激励视频批量下载接口的返回：data.batchInfo.freeInfo 为可免费下载的章节段
 */
public class RewardBatchDataResource {

    private RewardBatchInfoDataSource data;

    public RewardBatchInfoDataSource getData() {
        return data;
    }

    public static class RewardBatchInfoDataSource {
        private RewardBatchInfo batchInfo;

        public RewardBatchInfo getBatchInfo() {
            return batchInfo;
        }
    }

    public static class RewardBatchInfo {
        private List<ChapterBatchInfo> freeInfo;

        public List<ChapterBatchInfo> getFreeInfo() {
            return freeInfo;
        }

        public void setFreeInfo(List<ChapterBatchInfo> freeInfo) {
            this.freeInfo = freeInfo;
        }
    }
}
