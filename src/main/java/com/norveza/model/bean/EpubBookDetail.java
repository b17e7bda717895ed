package com.norveza.model.bean;

/**
 * epub 整本下载的信息（epub/downurl 接口的 data）：下载地址、文件大小、解密 key 与 sha1 校验值
 */
public class EpubBookDetail {
    private String downloadUrl;
    private int fileSize;
    private String fileKey;
    private String fileSha1;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileSha1() {
        return fileSha1;
    }
}
