package com.belnotec.adversdk.error;

/**
 * The ad SDK's error receiver, set once for the process (ErrorListenerHolder).
 */
public abstract class ErrorListener {
}
