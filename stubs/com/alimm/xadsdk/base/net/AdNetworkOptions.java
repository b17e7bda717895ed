// Stand-in for AdNetworkOptions of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.base.net;

public class AdNetworkOptions {
    public String getUrl() { return null; }
    public int getConnectTimeout() { return 0; }
    public int getReadTimeout() { return 0; }
    public String getMethod() { return null; }
    public java.util.Map<String,String> getParams() { return null; }
    public String getCharset() { return null; }
    public String getJsonBody() { return null; }
    public java.util.Map<String, String> getHeaders() { return null; }
}
