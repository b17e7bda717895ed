/*
 * Immutable value pairing a monthly type code with an end time.
 */
package com.norveza.user.data

data class VipUser(
    val monthlyType: Int,
    val endTime: Long,
)
