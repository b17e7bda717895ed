/*
 * Stand-in for the maker's downloader's com.taobao.downloader.engine.LoaderEngine (its buffer size).
 */
package com.taobao.downloader.engine;

public class LoaderEngine {
    public static final int DEFAULT_BUFFER_SIZE = 8192;
}
