/*
 * Gson-mapped list entry with an image URL, text and title, each defaulting to null.
 */
package com.norveza.reader.goldcoin

import com.google.gson.annotations.SerializedName

data class ListItem(
    @SerializedName("imgUrl")
    val imgUrl: String? = null,
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("title")
    val title: String? = null
)
