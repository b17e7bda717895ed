/*
 * Handles JSON responses: a null response becomes the timeout result, an empty body becomes the
 * empty result, and any other body goes through parseData into an HttpResult of responseType.
 */
package com.norveza.controller.network.handler;

import android.text.TextUtils;

import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.data.NetworkResponse;
import com.norveza.controller.network.utils.NetLog;

import java.lang.reflect.Type;

public class JsonResponseHandler<T> extends BaseResponseHandler<T> {

    public JsonResponseHandler(Type responseType, boolean keepOrigin) {
        super(responseType,keepOrigin);
    }

    @Override
    public HttpResult<T> handleResponse(NetworkResponse response) {

        if (response == null) {
            // 请求重试过，认为是超时
            return timeoutResult();
        }

        requestUrl = response.getUrl();
        // 从response中获取返回数据
        String resultJson = response.getBodyString();
        if (TextUtils.isEmpty(resultJson)) {
            NetLog.debug("ResponseHandler","request: [" + requestUrl +"]  parse data error : result json is null or empty!!!");
            return emptyResult();
        }
        HttpResult<T> result = parseData(resultJson, responseType);
        // The raw JSON is attached when keepOrigin is set, when isSuccessStatus is false, or when
        // parsing recorded an exception, so failed results carry the original body.
        if(keepOrigin || !result.isSuccessStatus() || result.getHttpException()!=null){
            result.setOriginJson(resultJson);
        }
        return result;
    }


}
