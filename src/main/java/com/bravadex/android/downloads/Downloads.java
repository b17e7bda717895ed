package com.bravadex.android.downloads;

import android.net.Uri;

/**
 * 下载内容提供者的约定：地址、列名、状态码与广播。
 */
public final class Downloads {

    public static final class Table {
        public static final Uri CONTENT_URI = Uri.parse("content://" + DownloadConstants.AUTHORITY + "/my_downloads");
        static final String NAME = "downloads";

        public static final String _ID = "_id";
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_DATA = "_data";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_VISIBILITY = "visibility";
        public static final String COLUMN_NOTIFICATION_CLASS = "notificationclass";
        public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
        public static final String COLUMN_DESTINATION_URI = "hint";
        public static final String COLUMN_CREATE_TIME = "createtime";
        public static final String COLUMN_BUSINESS_TYPE = "C_BUSINESS_TYPE";
        public static final String COLUMN_BUSINESS_ID = "C_BUSINESS_ID";
    }

    public static final class Contract {
        public static final Uri CONTENT_URI = Table.CONTENT_URI;
        public static final String ACTION_DOWNLOAD_STATUS = DownloadConstants.ACTION_DOWNLOAD_STATUS;
    }

    public static final class Constants {
        public static final String ACTION_DOWNLOAD_COMPLETED = DownloadConstants.ACTION_DOWNLOAD_COMPLETED;
        public static final String ACTION_NOTIFICATION_CLICKED = DownloadConstants.ACTION_NOTIFICATION_CLICKED;
    }

    /** 状态码（库内部） */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED_BY_APP = 193;
    public static final int STATUS_QUEUED_FOR_WIFI = 196;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    /** visibility：下载中与完成都显示通知 */
    public static final int VISIBILITY_VISIBLE = 1;

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusCompleted(int status) {
        return status >= 200 && status < 300 || isStatusError(status);
    }
}
