package com.alibaba.wireless.security.open.securitybody;

import java.util.HashMap;

/**
 * Stand-in for SecurityGuard's security body (risk token) component.
 */
public interface ISecurityBodyComponent {
    String getSecurityBodyDataEx(String time, String appKey, String authCode, HashMap<String, String> extend,
                                 int flag, int env);
}
