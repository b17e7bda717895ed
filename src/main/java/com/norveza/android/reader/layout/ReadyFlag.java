/*
 * Boolean holder; false until setReady receives true.
 */
package com.norveza.android.reader.layout;

public class ReadyFlag {
    private boolean ready;

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
