package com.belnotec.adversdk.file;

/**
 * 广告 SDK 自己的 FileProvider（授权 包名 + ".adversdk.file.fileProvider"），把下载好的安装包交给安装器
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
