/*
 * Told when PayServiceHelper starts a payment or query.
 */
package com.norveza.support.charge

interface OnPayEventListener {
    fun onPayStart(type: PayServiceType)
}
