/*
 * Runs one upgrade check end to end. UpgradeModel encodes the param into protobuf bytes, the
 * encrypt handler transforms them, and the bytes are posted asynchronously to the param's server
 * URL. The inner callback reverses these steps on the response, then reports onSuccess with the
 * parsed result or onFail with a numeric code to the shared internal callback. The encrypt handler
 * must be set before upgrade is called, and the internal callback before a response arrives, since
 * the response path uses both without null checks.
 */
package com.uc.upgrade.sdk;

import com.uc.platform.base.service.net.HttpCallback;
import com.uc.platform.base.service.net.HttpException;
import com.uc.platform.base.service.net.HttpRequest;
import com.uc.platform.base.service.net.HttpResponse;
import com.uc.upgrade.EventStat;
import com.uc.upgrade.Logger;
import com.uc.upgrade.entry.IEncryptHandler;
import com.uc.upgrade.pb.UpgradeProtocol;

public class UpgradeManager {

    private static final String TAG = "upgrade." + UpgradeManager.class.getSimpleName();

    private IEncryptHandler mEncryptHandler;
    private IUpgradeCallbackInternal mUpgradeInternal;
    /**
     * Passed to encryptData with every request; starts true.
     */
    private boolean mEnableEncrypt = true;

    private UpgradeModel mUpgradeModel = new UpgradeModel();

    public void setEncryptHandler(IEncryptHandler encryptHandler) {
        mEncryptHandler = encryptHandler;
    }

    public void setUpgradeInternal(IUpgradeCallbackInternal upgradeInternal) {
        mUpgradeInternal = upgradeInternal;
    }

    public void setEnableEncrypt(boolean enableEncrypt) {
        mEnableEncrypt = enableEncrypt;
    }

    /**
     * Failure codes before sending: 101 when encoding yields null or no bytes (a null param
     * included), and 102 when encryption yields null. Each also records a stat code one higher,
     * and no request is made.
     */
    public void upgrade(IUpgradeParam upgradeParam) {
        byte[] data = mUpgradeModel.encodeMsg(upgradeParam);
        if (data == null || data.length <= 0) {
            Logger.e(TAG, "encode upgradeParam to pb fail, return byte[] is null, return directly.");
            if (null != mUpgradeInternal) {
                mUpgradeInternal.onFail(upgradeParam, 101, "encode upgradeParam to pb fail.");
            }
            EventStat.request(upgradeParam, 102);
            return;
        }
        data = mEncryptHandler.encryptData(mEnableEncrypt, data);
        if (data == null) {
            Logger.e(TAG, "encrypt data fail, return byte[] is null, return directly.");
            if (null != mUpgradeInternal) {
                mUpgradeInternal.onFail(upgradeParam, 102, "encrypt data fail.");
            }
            EventStat.request(upgradeParam, 103);
            return;
        }

        postRequest(upgradeParam, data);
    }

    /**
     * Posts the bytes as a raw octet-stream body and returns at once; the outcome arrives later on
     * a RequestCallback bound to this param. Stat code 104 is recorded after queuing, not after a
     * response.
     */
    private void postRequest(IUpgradeParam upgradeParam, byte[] data) {
        HttpRequest request = new HttpRequest.Builder().url(upgradeParam.getServerUrl())
                .addHeader("Content-Type", "application/octet-stream")
                .method("post").upload(data).requestBuilder().build();
        request.enqueue(new RequestCallback(upgradeParam));

        Logger.i(TAG, "post request --> , param:" + upgradeParam.toString());
        EventStat.request(upgradeParam, 104);
    }

    /**
     * Inner, non-static class, so it reads the manager's encrypt handler, model and internal
     * callback when the response arrives, not when the request was made.
     */
    private class RequestCallback implements HttpCallback {

        private IUpgradeParam mUpgradeParam;

        RequestCallback(IUpgradeParam upgradeParam) {
            mUpgradeParam = upgradeParam;
        }

        @Override
        public void onResponseStart(HttpRequest request, HttpResponse response) {
        }

        /**
         * Checks run in order: a status other than 200 gives 204, an empty body 201, a null
         * decrypt result 202 and a protobuf parse failure 203. Only when all pass is onSuccess
         * called with the decoded UpgRet.
         */
        @Override
        public void onBodyReceived(HttpRequest request, HttpResponse response) {
            if (response.statusCode() != 200) {
                Logger.i(TAG, "response <-- isSuccessful false. upgradeParam:" + mUpgradeParam.toString());
                mUpgradeInternal.onFail(mUpgradeParam, 204, "response un successful");
                return;
            }
            byte[] ret = response.responseBody().data();
            if (ret.length <= 0) {
                Logger.e(TAG, "response <-- body is empty.");
                mUpgradeInternal.onFail(mUpgradeParam, 201, "response success, but body is empty");
                return;
            }

            ret = mEncryptHandler.decryptData(ret);
            if (ret == null) {
                Logger.e(TAG, "decrypt data fail, return byte[] is empty.");
                mUpgradeInternal.onFail(mUpgradeParam, 202, "decrypt data fail.");
                return;
            }
            UpgradeProtocol.UpgRet upgRet = mUpgradeModel.decodeMsg(ret);
            if (upgRet == null) {
                Logger.e(TAG, "parse pb to UpgRet fail.");
                mUpgradeInternal.onFail(mUpgradeParam, 203, "parse pb to UpgRet fail.");
                return;
            }

            Logger.i(TAG, "response <-- success, upgReg:" + upgRet.toString());
            mUpgradeInternal.onSuccess(mUpgradeParam, upgRet);
        }

        /**
         * Transport-level failures report code 200 with the exception's message.
         */
        @Override
        public void onFailure(HttpRequest request, HttpException ex) {
            Logger.i(TAG, "response <-- fail. upgradeParam:" + mUpgradeParam.toString());
            mUpgradeInternal.onFail(mUpgradeParam, 200, ex.getMessage());
        }

        @Override
        public boolean onRedirect(String url) {
            return false;
        }
    }
}
