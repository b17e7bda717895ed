/*
 * Callback that a CrashStatCollector invokes when its initialization has finished.
 */
package com.norveza.app.crash2;

public interface InitCallback {

    void onInitFinished();
}
