/*
 * Mutable outcome of an engine call. A fresh result is enabled, not handled and not finished, with
 * result code 0, which isSuccess counts as success until a non-zero code is set. Only the
 * result-code setter is public; the other flags are set from within the engine package.
 */
package com.bravadex.android.readsdk.engine;

public class EngineResult {
    private boolean enabled = true;
    private boolean handled = false;
    private boolean finished;
    private int resultCode;

    void setHandled(boolean successful) {
        handled = successful;
    }

    public boolean isHandled() {
        return handled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    boolean isSuccess() {
        return resultCode == 0;
    }
}
