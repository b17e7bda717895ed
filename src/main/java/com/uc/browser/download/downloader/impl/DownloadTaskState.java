package com.uc.browser.download.downloader.impl;

import java.util.HashMap;

/**
 * 下载任务的状态，STATE_TRANSFER_MAP 为每个状态列出可以转入它的状态
 */
public enum DownloadTaskState {
    PENDING,
    STARTED,
    RECEIVING,
    RETRYING,
    TO_PAUSE,
    PAUSE,
    SUCCESS,
    FAILED;

    public static final HashMap<DownloadTaskState, DownloadTaskState[]> STATE_TRANSFER_MAP = new HashMap<>();

    static {
        STATE_TRANSFER_MAP.put(STARTED, new DownloadTaskState[]{PENDING, PAUSE, FAILED});
        STATE_TRANSFER_MAP.put(RECEIVING, new DownloadTaskState[]{STARTED, RETRYING});
        STATE_TRANSFER_MAP.put(RETRYING, new DownloadTaskState[]{STARTED, RECEIVING, RETRYING});
        STATE_TRANSFER_MAP.put(TO_PAUSE, new DownloadTaskState[]{STARTED, RECEIVING, RETRYING});
        STATE_TRANSFER_MAP.put(PAUSE, new DownloadTaskState[]{STARTED, RECEIVING, RETRYING, TO_PAUSE});
        STATE_TRANSFER_MAP.put(SUCCESS, new DownloadTaskState[]{STARTED, RECEIVING, RETRYING, TO_PAUSE});
        STATE_TRANSFER_MAP.put(FAILED, new DownloadTaskState[]{STARTED, RECEIVING, RETRYING, TO_PAUSE});
    }

    public static boolean canTransferToState(DownloadTaskState from, DownloadTaskState to) {
        DownloadTaskState[] sources = STATE_TRANSFER_MAP.get(to);
        if (sources == null) {
            return false;
        }
        for (DownloadTaskState source : sources) {
            if (source == from) {
                return true;
            }
        }
        return false;
    }

    public static boolean isStateCanCreateNewWorker(DownloadTaskState state) {
        return state == STARTED || state == RECEIVING || state == RETRYING;
    }

    public static boolean isStateCanDoWorkerRetry(DownloadTaskState state) {
        return state == STARTED || state == RECEIVING || state == RETRYING;
    }
}
