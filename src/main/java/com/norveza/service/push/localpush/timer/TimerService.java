/*
 * Contract for a scheduler that arms the recurring wake-up when start is called.
 */
package com.norveza.service.push.localpush.timer;

interface TimerService {
    void start();
}
