/*
 * Base class of purchase lifecycle hooks (start, info loaded, result, success, fail), each an
 * empty method, so a subclass overrides only the events it handles.
 */
package com.norveza.payment.callback;

import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.android.bean.buy.BuyResult;
import com.norveza.controller.network.data.Result;

public class BuyResultCallback {


    public void onBuyResult(Result<BuyBookInfo> result) {

    }


    public void onBuyStart() {

    }


    public void onBuySuccess(Result<BuyBookInfo> result, Object extra) {

    }


    public void onBuyInfoLoaded(BuyResult buyResult) {

    }


    public void onBuyFail(Result<BuyBookInfo> result, Object extra) {

    }


}
