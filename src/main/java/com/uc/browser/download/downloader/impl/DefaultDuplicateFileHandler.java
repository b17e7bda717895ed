package com.uc.browser.download.downloader.impl;

import java.io.File;

/**
 * name.ext -> name(1).ext, name(2).ext ... 取第一个不存在的
 */
public class DefaultDuplicateFileHandler implements IDuplicateFileHandler {

    @Override
    public String renameFrom(String directory, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 1; ; i++) {
            String name = base + "(" + i + ")" + ext;
            if (!new File(directory, name).exists()) {
                return name;
            }
        }
    }
}
