/*
 * Shared tag constant plus a converter that copies PayServiceParams into the OrderParamsV2 shape
 * used by createOrderV2 and createOrderV3.
 */
package com.norveza.support.charge.base

import com.norveza.support.charge.PayServiceParams
import com.norveza.support.charge.order.OrderParamsV2

const val TAG = "Charge"

fun PayServiceParams.createRechargeRequestParams(): OrderParamsV2 {
    return OrderParamsV2().also {
        it.url = this.url
        it.userId = this.userId
        it.modeId = this.rechargeModeId
        it.bizBody = this.bizParams
        it.bizCode = this.bizCode
        // The target field is named price but receives priceId; the product price goes separately
        // into productPrice below.
        it.price = this.priceId
        it.productId = this.productId
        it.productPrice = this.productPrice
    }
}
