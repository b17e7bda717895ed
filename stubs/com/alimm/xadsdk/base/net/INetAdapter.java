// Stand-in for INetAdapter of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.base.net;

public interface INetAdapter {
    public void asyncCall(com.alimm.xadsdk.base.net.AdNetworkOptions options, com.alimm.xadsdk.base.net.INetCallback netCallback);
}
