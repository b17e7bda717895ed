/*
 * Builds one HTTP request from parameters supplied by a web page and hands back the response body
 * unchanged. The constructor only stores the options. The overridden hooks report the single URL,
 * the GET or POST choice and the encoded-response flag. buildParams assembles the body in three
 * layers: the signed parameters, then the unsigned ones, then the shared common parameters minus
 * any names the page excluded. mIsResultEncoded is both reported through isResponseEncode and used
 * to decide whether the signed map is encoded.
 */
package com.norveza.browser.jsapi.business;

import android.text.TextUtils;

import com.norveza.common.CommonParams;
import com.norveza.controller.network.NetRequestTask;
import com.norveza.controller.network.constant.GeneralSignType;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.EncryptUtils;
import com.norveza.controller.network.utils.GeneralSignUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页使用的http请求
 */
public class WebRequestApiTask extends NetRequestTask<String> {

    private final String mUrl;
    private final boolean mIsPost;
    /**
     * mSignSalt chooses the GeneralSignType through getSignType, while mSignType chooses which
     * signing routine runs.
     */
    private final int mSignSalt;
    private final int mSignType;
    private final JSONObject mSignParams;
    private final JSONObject mOtherParams;
    private final boolean mNeedCommon;
    /**
     * Names to remove from the common parameters; empty or missing entries are skipped.
     */
    private final JSONArray mExcludeCommon;
    private final boolean mIsResultEncoded;

    public WebRequestApiTask(String url,
                             boolean isPost,
                             JSONObject signParams,
                             int salt,
                             int signType,
                             JSONObject otherParams,
                             boolean needCommon,
                             JSONArray excludeCommon,
                             boolean isResultEncoded) {
        mUrl = url;
        mIsPost = isPost;
        mSignSalt = salt;
        mSignType = signType;
        mSignParams = signParams;
        mOtherParams = otherParams;
        mNeedCommon = needCommon;
        mExcludeCommon = excludeCommon;
        mIsResultEncoded = isResultEncoded;
    }

    @Override
    protected String[] getUrls() {
        return new String[]{mUrl};
    }

    @Override
    protected boolean isResponseEncode() {
        return mIsResultEncoded;
    }

    @Override
    protected String parseData(String data, Result result) {
        // No parsing is done, so the caller receives the raw response text as-is.
        return data;
    }

    @Override
    protected int getMethod() {
        // 1: POST, 0: GET
        return mIsPost ? 1 : 0;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams requestParams = new RequestParams(false);
        // Automatic common parameters are turned off here; when requested they are added by hand
        // at the end, so the page's exclusions can be applied first.
        requestParams.setAddCommonParams(false);

        requestParams.setAlreadyEncoded(true);

        if (mSignParams != null) {
            // Each JSON value is flattened to a string with optString before signing, so the
            // signature sees the same strings that are sent.
            Map<String, String> postMap = new HashMap<>(16);
            Iterator<String> iterator = mSignParams.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                postMap.put(next, mSignParams.optString(next));
            }
            GeneralSignType signType = GeneralSignType.getSignType(mSignSalt);
            // Signing is skipped when the salt maps to no sign type or the page sent an empty
            // object; the map is then still added, just without a sign entry.
            if (signType != null && postMap.size() > 0) {
                // Each signature is computed before "sign" is put into the map, so the sign key is
                // never part of its own input. Type 3 uses sign, 2 uses signLegacy, and any other
                // value, such as 0 or 1, uses signWithOrder.
                switch (mSignType) {
                    case 3:
                        String sign3 = GeneralSignUtils.sign(postMap, signType);
                        postMap.put("sign", sign3);
                        break;
                    case 2:
                        String sign2 = GeneralSignUtils.signLegacy(postMap, signType);
                        postMap.put("sign", sign2);
                        break;
                    default:
                        String sign = GeneralSignUtils.signWithOrder(postMap, true, signType);
                        postMap.put("sign", sign);
                        break;
                }
            }
            // Encoding runs after signing, so the signature covers the values before they are
            // encoded.
            if (mIsResultEncoded) {
                EncryptUtils.encodeLegacy(postMap);
            }
            requestParams.addParams(postMap);
        }
        // These parameters are neither signed nor encoded.
        if (mOtherParams != null) {
            Map<String, String> otherMap = new HashMap<>(16);
            Iterator<String> iterator = mOtherParams.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                otherMap.put(next, mOtherParams.optString(next));
            }
            requestParams.addParams(otherMap);
        }
        if (mNeedCommon) {
            HashMap<String, String> common = CommonParams.getCommonParams();
            if (mExcludeCommon != null) {
                int length = mExcludeCommon.length();
                // Each name is removed by key, so the order of the exclusion list does not change
                // the result.
                for (int index = length - 1; index >= 0; index--) {
                    String name = mExcludeCommon.optString(index);
                    if (!TextUtils.isEmpty(name)) {
                        common.remove(name);
                    }
                }
            }
            requestParams.addParams(common);
        }
        return requestParams;
    }
}
