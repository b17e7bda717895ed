/*
 * Receives one share result as two strings and an int.
 */
package com.norveza.controller.api.share;

public interface ShareCallback {

    void onShareResult(String gImage, int gActivity, String gImageY);
}
