/*
 * Stand-in for Agoo's com.taobao.agoo.IRegister (the maker's notification push SDK, not fetched
 * here): the registration result.
 */
package com.taobao.agoo;

public abstract class IRegister {
    public abstract void onSuccess(String deviceToken);

    public abstract void onFailure(String errorCode, String errorMessage);
}
