/*
 * Base for turning a NetworkResponse into an HttpResult<T>. Subclasses implement handleResponse
 * and set requestUrl, which only feeds log lines. parseData calls parseOrigin to split the body's
 * JSON envelope into status, message and data strings, then converts the data string to T through
 * JsonUtils. timeoutResult and emptyResult build the failure results subclasses return when there
 * is no response or no body.
 */
package com.norveza.controller.network.handler;

import android.text.TextUtils;

import com.norveza.controller.network.constant.NetworkConfig;
import com.norveza.controller.network.data.HttpOriginResult;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.data.NetworkResponse;
import com.norveza.controller.network.response.HttpException;
import com.norveza.controller.network.utils.JsonUtils;
import com.norveza.controller.network.utils.NetLog;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseHandler<T> {
    /**
     * 是否保留原始返回数据
     */
    protected boolean keepOrigin;
    /**
     * 请求最终的返回类型
     */
    protected Type responseType;

    /**
     * Set by subclasses from the response before parsing; used only in log messages.
     */
    protected String requestUrl;

    public BaseResponseHandler(Type responseType, boolean keepOrigin) {
        this.responseType = responseType;
        this.keepOrigin = keepOrigin;
    }
    public abstract HttpResult<T> handleResponse(NetworkResponse response);

    /**
     * optString returns an empty string for a missing key, so absent status, message or data
     * fields come through as empty strings, not null.
     */
    public HttpOriginResult parseOrigin(String data) {
        if(NetworkConfig.getInstance().isDebug()){
            NetLog.debug("BaseResponseHandler","request: ["+ requestUrl +"]  parse origin data = \u3010 " + data+" \u3011");
        }
        HttpOriginResult result = new HttpOriginResult();
        JSONObject jsonObject = null;

        // 解析源数据
        HttpException exception = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            // Malformed JSON is not thrown onward; it is recorded on the result, and the null
            // check below returns a result with only the exception set.
            exception = new HttpException(e);
            exception.setMessage("response convert to json object failed");
            e.printStackTrace();
        }

        if (null == jsonObject) {
            result.setException(exception);
            return result;
        }

        String status = jsonObject.optString("status");
        String message = jsonObject.optString("message");
        String resultData = jsonObject.optString("data");

        // 设置返回结果
        result.setStatus(status);
        result.setMessage(message);
        result.setData(resultData);
        return result;
    }

    /**
     * 根据返回的实际数据解析成需要的类型
     */
    public HttpResult<T> parseData(String data, Type typeOfT) {

        NetLog.debug("BaseResponseHandler","request: ["+ requestUrl +"]  parse data type = \u3010 " + typeOfT.toString()+" \u3011");
        // 解析为源数据
        HttpOriginResult originResult = parseOrigin(data);
        // 设置解析结果
        HttpResult<T> parseResult = new HttpResult<>();
        // The code is fixed at 200 here; whether the call succeeded is told by the status and
        // exception instead.
        parseResult.setCode(200);
        parseResult.setStatus(originResult.getStatus());
        parseResult.setMessage(originResult.getMessage());
        parseResult.setException(originResult.getHttpException());

        //不可恢复的错误，直接返回
        if (originResult.isException()) {
            parseResult.setException(originResult.getHttpException());
            return parseResult;
        }

        // 源数据解析成T类型的数据,源Json数据的data字段可能为空，所以加个判断
        String jsonData = originResult.getData();
        // optString turns a JSON null into the text "null", so a body such as
        // {"status":"ok","data":null} also leaves the result's data unset, as an absent or empty
        // data field does.
        if (jsonData == null || TextUtils.isEmpty(jsonData) || TextUtils.equals(jsonData, "null")) {
        } else {
            // 将data字段的数据转换为实体类
            T t = JsonUtils.fromJson(jsonData, typeOfT, requestUrl);
            parseResult.setData(t);
        }
        return parseResult;
    }

    /**
     * 超时重试过
     */
    protected HttpResult<T> timeoutResult() {
        // timeoutResult and emptyResult share the message and code 10103 and differ only in the
        // exception text, which tells a missing response from a missing body.
        HttpResult<T> fail = new HttpResult<T>();
        fail.setMessage("联网超时, 请重试");
        fail.setCode(10103);
        fail.setException(new HttpException("response is null"));
        return fail;
    }

    protected HttpResult<T> emptyResult() {
        HttpResult<T> fail = new HttpResult<T>();
        fail.setMessage("联网超时, 请重试");
        fail.setCode(10103);
        fail.setException(new HttpException("result is null"));
        return fail;
    }

}
