/*
 * Immutable value describing a divider row by its height and color.
 */
package com.norveza.personal.data

data class DividerItem(val height: Int, val color: Int)
