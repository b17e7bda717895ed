/*
 * Preferred-gender choices, each carrying an integer code from 0 to 3.
 */
package com.norveza.user.data

enum class PreferenceGender(val prefGender: Int) {
    NONE(0),
    MAN(1),
    WOMAN(2),
    CLASSIC(3)
}
