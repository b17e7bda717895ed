/*
 * Event carrying one boolean flag, fixed at construction, without a getter.
 */
package com.norveza.event;

public class FlagEvent {

    private boolean enabled;

    public FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
