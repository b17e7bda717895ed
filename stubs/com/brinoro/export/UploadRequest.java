package com.brinoro.export;

import java.util.Map;

/**
 * Stand-in for the uploader SDK's upload request interface.
 */
public interface UploadRequest {
    String getBizType();

    String getFilePath();

    String getFileType();

    Map<String, String> getMetaInfo();
}
