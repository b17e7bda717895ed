/*
 * Common abstract base for the typed response callbacks below, adding no members of its own.
 */
package com.norveza.controller.network.callback;

import com.norveza.controller.network.typedcallback.ResponseCallback;

public abstract class BaseCallback implements ResponseCallback {

}
