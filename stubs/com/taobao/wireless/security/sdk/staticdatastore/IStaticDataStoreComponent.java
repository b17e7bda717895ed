/*
 * Stand-in for SecurityGuard's com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent.
 */
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index);
}
