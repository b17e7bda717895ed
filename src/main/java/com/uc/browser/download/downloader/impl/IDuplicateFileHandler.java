package com.uc.browser.download.downloader.impl;

/**
 * 目标文件已存在时给出新的文件名
 */
public interface IDuplicateFileHandler {
    String renameFrom(String directory, String fileName);
}
