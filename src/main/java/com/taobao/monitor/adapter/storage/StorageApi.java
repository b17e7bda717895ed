/*
 * Line-oriented store: append one entry, read all entries back, or delete them all.
 */
package com.taobao.monitor.adapter.storage;

import java.util.List;

public interface StorageApi {

    void append(String text);

    List<String> readAll();

    void delete();
}
