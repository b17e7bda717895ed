/*
 * Declares an empty event class whose type alone is the signal.
 */
package com.norveza.operation.event

class DialogDataRefreshEvent
