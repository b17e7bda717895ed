/*
 * Event whose only state is an int status, exposed through getStatus.
 */
package com.norveza.event;

public class RefreshExtraInfoEvent {
    private int status;

    public int getStatus() {
        return status;
    }
}
