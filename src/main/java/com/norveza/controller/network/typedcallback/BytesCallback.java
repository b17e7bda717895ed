/*
 * Fixes the callback's type argument to byte[] so the type can be read back; its own success and
 * failure handlers do nothing.
 */
package com.norveza.controller.network.typedcallback;

import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;

import java.lang.reflect.Type;

/**
 * 结果返回byte的数组的callback
 */
public class BytesCallback extends TypedCallback<byte[]> {

    public static Type getResponseType() {
        // Builds a throwaway instance only to run getType(), which resolves TypedCallback<byte[]>
        // to byte[].
        return new BytesCallback().getType();
    }

    @Override
    public void onSuccess(HttpResult<byte[]> result) {

    }

    @Override
    public void onFailure(HttpException e) {

    }
}
