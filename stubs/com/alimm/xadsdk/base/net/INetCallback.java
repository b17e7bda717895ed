// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk.base.net;

public interface INetCallback {
    void onSuccess(AdNetResponse response);

    void onFailed(int code, String message);
}
