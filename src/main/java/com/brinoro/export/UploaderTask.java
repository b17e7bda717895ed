/*
 * Describes one file upload through UploadRequest getters: business type, file path, file type,
 * metadata and upload strategy. Those five fields are final; only the identifier can change after
 * construction, through its setter.
 */
package com.brinoro.export;

import java.io.Serializable;
import java.util.Map;

public class UploaderTask implements UploadRequest, Serializable {
    /**
     * Fixed, so serialized tasks stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 3328351130333422822L;

    private final String bizType;
    private final String fileType;
    private final String filePath;
    /**
     * Holds the map reference as passed, so later changes by the caller show through getMetaInfo.
     */
    private final Map<String, String> metaInfo;
    private final int uploadStrategy;

    /**
     * Null until setIdentifier is called.
     */
    private TaskIdentifier identifier;

    /**
     * Mind the argument order: filePath comes before fileType. This constructor always uses
     * strategy 0.
     */
    public UploaderTask(String bizType, String filePath, String fileType, Map<String, String> metaInfo) {
        this.bizType = bizType;
        this.filePath = filePath;
        this.fileType = fileType;
        this.metaInfo = metaInfo;
        this.uploadStrategy = 0;
    }

    public UploaderTask(String bizType, String filePath, String fileType, Map<String, String> metaInfo, int uploadStrategy){
        this.bizType = bizType;
        this.filePath = filePath;
        this.fileType = fileType;
        this.metaInfo = metaInfo;
        this.uploadStrategy = uploadStrategy;
    }

    @Override
    public String getBizType() {
        return bizType;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileType() {
        return fileType;
    }

    @Override
    public Map<String, String> getMetaInfo() {
        return metaInfo;
    }

    public int getUploadStrategy(){
        return uploadStrategy;
    }

    public TaskIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(TaskIdentifier identifier) {
        this.identifier = identifier;
    }
}
