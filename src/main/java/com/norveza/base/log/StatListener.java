/*
 * Receives each analytics event built by WaStatistics, one call per event.
 */
package com.norveza.base.log;

import com.norveza.base.log.model.EventPayload;

public interface StatListener {
    public void send(EventPayload event);
}
