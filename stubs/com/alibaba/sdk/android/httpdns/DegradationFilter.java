package com.alibaba.sdk.android.httpdns;

/**
 * Stand-in for Aliyun HTTPDNS's degradation hook: true sends a host to the system resolver.
 */
public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String host);
}
