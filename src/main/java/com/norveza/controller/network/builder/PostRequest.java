/*
 * Builds an OkHttp POST request whose body is a form-encoded copy of the parameters from
 * prepareConfig(). It adds the common headers from getReqHeaders(). The URL is used as given,
 * except that it passes through EncryptUtils.passThrough unless custom params are disabled, and it
 * also serves as the request tag.
 */
package com.norveza.controller.network.builder;

import android.util.Log;

import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.utils.EncryptUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends HttpRequest<PostRequest> {


    public PostRequest(String url){
        super(url);
        TAG = "PostRequest";
    }

    @Override
    protected Request buildRequest() {
        Request.Builder builder = createBuilder();

        RequestParams requestParams = prepareConfig();
        RequestBody body = buildFormBody(requestParams);
        // buildFormBody returns null only for null params; an empty parameter map still gives an
        // empty form body, so the request is a POST.
        if (body != null) {
            builder.post(body);
        }

        Map<String, String> params = requestParams.getReqHeaders();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                String key = param.getKey();
                String value = param.getValue();
                builder.addHeader(key, value);
            }
        }

        String url = getUrl();
        if (!requestParams.isDisableCustomParams()) {
            url = EncryptUtils.passThrough(url);
        }
        builder.url(url).tag(url);

        return builder.build();
    }

    private RequestBody buildFormBody(RequestParams requestParams){
        if (requestParams == null) {
            return null;
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        try {

            Map<String, String> tmpParams = requestParams.getParams();
            if (tmpParams != null && !tmpParams.isEmpty()) {

                for (Map.Entry<String, String> param : tmpParams.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    // Null values are sent as empty fields, e.g. a null value for "name" becomes
                    // "name=" in the body.
                    if (value == null) {
                        value = "";
                    }

                    // A pair that FormBody rejects is dropped without logging, and the remaining
                    // pairs are still added.
                    try {

                        formBuilder.add(key, value);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // On an error while reading the map, the body is built from the pairs added up to that
            // point.
            Log.e(TAG, "post request fill param failed " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "post request fill param failed: OutOfMemoryError " + e.getMessage());
        }
        return formBuilder.build();
    }
}
