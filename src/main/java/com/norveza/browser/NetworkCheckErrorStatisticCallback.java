/*
 * Implements the network-check error callback with empty bodies, so it accepts every check result
 * and button click and ignores them all.
 */
package com.norveza.browser;

import com.bravadex.android.netcheck.CheckResult;
import com.norveza.android.ui.error.NetcheckErrorCallback;

public class NetworkCheckErrorStatisticCallback implements NetcheckErrorCallback {

    public NetworkCheckErrorStatisticCallback() {
    }

    @Override
    public void onCheckReturn(CheckResult result) {
    }

    @Override
    public void onClickCheck() {
    }

    @Override
    public void onClickRefresh() {
    }

    @Override
    public void onClickUploadLog(String message) {
    }
}
