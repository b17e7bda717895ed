package com.alibaba.wireless.security.open;

import java.util.Map;

/**
 * Stand-in for SecurityGuard's signing request.
 */
public class SecurityGuardParamContext {
    public String appKey;
    public Map<String, String> paramMap;
    public int requestType;
}
