/*
 * Contract for starting a payment and for querying a payment's result, each reporting its outcome
 * through a PayServiceResult callback.
 */
package com.norveza.support.charge.base

import com.norveza.support.charge.PayServiceResult

interface IPayService {

    fun pay(listener: (PayServiceResult) -> Unit)

    fun queryPayResult(listener: (PayServiceResult) -> Unit)
}
