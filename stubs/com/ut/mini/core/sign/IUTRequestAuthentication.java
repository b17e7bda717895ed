/*
 * Stand-in for UT's com.ut.mini.core.sign.IUTRequestAuthentication: the app key UT signs with.
 */
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
    String getAppkey();
}
