package com.taobao.wireless.security.sdk;

import java.util.Map;

/**
 * Stand-in for SecurityGuard's (older sdk API) signing request: the app key, the values to sign
 * ("INPUT") and the request type.
 */
public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
