/*
 * Wraps either an OkHttp Response or the Throwable from a failed call, and gives null-safe access
 * to its status, body and URL. A wrapper without a response falls back to false, -1, null or an
 * empty string.
 */
package com.norveza.controller.network.data;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkResponse {

    private Response rawResponse;

    private Throwable mException;

    public NetworkResponse(Response response) {
        rawResponse = response;
    }

    /**
     * Leaves rawResponse null, which sends every accessor below to its fallback value.
     */
    public NetworkResponse(Throwable ex) {
        mException = ex;
    }

    public boolean isSuccessful() {
        if (rawResponse == null) {
            return false;
        }
        return rawResponse.isSuccessful();
    }

    public int getCode() {
        if (rawResponse == null) {
            return -1;
        }
        return rawResponse.code();
    }

    /**
     * An OkHttp body can be consumed only once, so use just one of getInputStream, getByteArray or
     * getBodyString per response.
     */
    public InputStream getInputStream() {
        if (rawResponse == null) {
            return null;
        }
        ResponseBody responseBody = rawResponse.body();
        if (responseBody != null) {
            return responseBody.byteStream();
        }
        return null;
    }

    public byte[] getByteArray() {
        if (rawResponse == null) {
            return null;
        }
        ResponseBody responseBody = rawResponse.body();
        if (responseBody != null) {
            try {
                return responseBody.bytes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getBodyString() {
        if (rawResponse == null) {
            return "";
        }
        ResponseBody responseBody = rawResponse.body();
        if (responseBody != null) {
            // Reads the whole body into memory. An IOException is printed and gives the empty
            // string, the same result as a missing body.
            try {
                return responseBody.string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";

    }

    public String getUrl() {
        try {
            if (rawResponse == null) {
                return "";
            }
            return rawResponse.request().url().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
