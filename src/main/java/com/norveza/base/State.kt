/*
 * States a Resource can report; each one is set by a matching factory.
 */
package com.norveza.base

enum class State {
    LOADING, SUCCESS, EMPTY, ERROR
}
