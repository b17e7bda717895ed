package com.norveza.user.data

/**
 * Only "1" and "2" are recognised. Any other text, including "", gives NONE.
 */
fun String.toGender() =
    when (this) {
        "1" -> Gender.MAN
        "2" -> Gender.WOMAN
        else -> Gender.NONE
    }

/**
 * Unknown values give CLASSIC, not NONE. Only "0" gives NONE.
 */
fun String.toPreferenceGender() =
    when (this) {
        "0" -> PreferenceGender.NONE
        "1" -> PreferenceGender.MAN
        "2" -> PreferenceGender.WOMAN
        else -> PreferenceGender.CLASSIC
    }
