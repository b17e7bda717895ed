// Stand-in for the Alimama ads SDK (xadsdk), which no registry serves; ads are not rebuilt. Only the
// members that this project calls: a request answers "no fill" through its callback.
package com.alimm.xadsdk.business.common.interfaces;

import com.alimm.xadsdk.business.common.model.AdInfo;

import java.util.List;

public interface Callback {
    void onSuccess(List<AdInfo> list);

    void onFail(int error, String message);
}
