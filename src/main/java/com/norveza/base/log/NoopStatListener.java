/*
 * Stat listener that discards every event it receives; WaStatistics creates it lazily when no
 * listener exists.
 */
package com.norveza.base.log;

import com.norveza.base.log.model.EventPayload;

public class NoopStatListener implements StatListener {
    @Override
    public void send(EventPayload event) {
    }
}
