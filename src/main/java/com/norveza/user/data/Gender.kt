/*
 * Gender choices, each tied to a string code from "0" to "2".
 */
package com.norveza.user.data

enum class Gender(val gender: String) {
    NONE("0"),
    MAN("1"),
    WOMAN("2")
}
