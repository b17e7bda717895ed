/*
 * Wraps a refreshed token, which stays null when not supplied.
 */
package com.norveza.user.data

data class RefreshedToken(
    val refreshToken: String? = null
)
