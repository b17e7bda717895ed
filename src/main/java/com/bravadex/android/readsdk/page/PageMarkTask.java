/*
 * An abstract runnable that carries the mark info it was created with, for subclasses to read when
 * run.
 */
package com.bravadex.android.readsdk.page;

import com.bravadex.android.readsdk.controller.MarkInfo;

public abstract class PageMarkTask implements Runnable {

    private MarkInfo mMarkInfo;

    public PageMarkTask(MarkInfo markInfo) {
        this.mMarkInfo = markInfo;
    }

    public MarkInfo getMarkInfo() {
        return mMarkInfo;
    }
}
