/*
 * Typed result callback: onSuccess receives an HttpResult of T, onFailure an HttpException, and
 * getType() reports T for direct subclasses.
 */
package com.norveza.controller.network.typedcallback;

import com.norveza.controller.network.data.HttpResult;
import com.norveza.controller.network.response.HttpException;

public abstract class TypedCallback<T> extends TypeToken2<T> {

    public abstract void onSuccess(HttpResult<T> result);   // 结果回调

    public abstract void onFailure(HttpException e);    // 错误回调

}
