/*
 * Receives either the wrapped response, whose handler may throw IOException while reading it, or
 * the IOException of a failed call.
 */
package com.norveza.controller.network.typedcallback;

import com.norveza.controller.network.data.NetworkResponse;

import java.io.IOException;

public interface ResponseCallback {

    void onResponse(NetworkResponse response) throws IOException;

    void onFailure(IOException e);

}
