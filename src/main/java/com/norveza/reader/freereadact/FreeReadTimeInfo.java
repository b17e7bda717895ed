/*
 * Plain holder pairing a FreeReadAct with a FreeReadHintInfo; both start null and are only set and
 * read through simple accessors.
 */
package com.norveza.reader.freereadact;

import com.norveza.model.bean.gson.FreeReadAct;

public class FreeReadTimeInfo {

    private FreeReadAct freeRead;

    private FreeReadHintInfo hintInfo;

    public void setFreeRead(FreeReadAct freeRead) {
        this.freeRead = freeRead;
    }

    public FreeReadAct getFreeRead() {
        return freeRead;
    }

    public void setHintInfo(FreeReadHintInfo hintInfo) {
        this.hintInfo = hintInfo;
    }

    public FreeReadHintInfo getHintInfo() {
        return hintInfo;
    }
}
