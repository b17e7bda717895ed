/*
 * Contract for a bridge service: run a named action, then release.
 */
package com.norveza.browser.jsapi.service;

interface IJSService {
    String exec(String action, String args, String callback);

    void onDestroy();
}
