package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Aliyun HTTPDNS's resolver service, with no HTTPDNS server behind it: hosts are
 * resolved in the background through the system resolver and the IPv4 address is cached;
 * getIpByHostAsync answers the cached address (null until one is known, or when the degradation
 * filter sends the host to the system resolver). The other settings are kept and have no effect.
 */
public class HttpDnsService {

    private final Map<String, String> mCache = new ConcurrentHashMap<>();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private DegradationFilter mFilter;

    public String getIpByHostAsync(String host) {
        if (host == null || (mFilter != null && mFilter.shouldDegradeHttpDNS(host))) {
            return null;
        }
        String ip = mCache.get(host);
        if (ip == null) {
            resolve(host);
        }
        return ip;
    }

    private void resolve(final String host) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        if (address.getAddress().length == 4) {
                            mCache.put(host, address.getHostAddress());
                            return;
                        }
                    }
                } catch (Exception e) {
                    // unresolved: the caller keeps using the host name
                }
            }
        });
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolve(host);
        }
    }

    public void setDegradationFilter(DegradationFilter filter) {
        mFilter = filter;
    }

    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    public void setExpiredIPEnabled(boolean enable) {
    }

    public void setCachedIPEnabled(boolean enable) {
    }

    public void setLogEnabled(boolean enable) {
    }

    public void setHTTPSRequestEnabled(boolean enable) {
    }
}
