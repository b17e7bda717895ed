/*
 * Keeps a global list of payment-start listeners. The copy-on-write list lets dispatch iterate
 * while listeners add or remove themselves, and add allows duplicates.
 */
package com.norveza.support.charge

import java.util.concurrent.CopyOnWriteArrayList

object ChargeEventManager {
    private val listeners: MutableList<OnPayEventListener> = CopyOnWriteArrayList()

    @JvmStatic
    fun addOnPayEventListener(l: OnPayEventListener) {
        listeners.add(l)
    }

    @JvmStatic
    fun removeOnPayEventListener(l: OnPayEventListener) {
        listeners.remove(l)
    }

    @JvmStatic
    fun dispatchStartChargeEvent(type: PayServiceType) {
        for (l in listeners) {
            l.onPayStart(type)
        }
    }
}
