// Stand-in for IExposer of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.base.expose;

public interface IExposer {
    public void onExpose(String binId, String expoUrl, com.alimm.xadsdk.base.expose.ExposeCallback callback);
}
