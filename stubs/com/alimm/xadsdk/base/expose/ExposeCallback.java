// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk.base.expose;

public interface ExposeCallback {
    void onSucceed(int code);

    void onFail(int code, String message);
}
