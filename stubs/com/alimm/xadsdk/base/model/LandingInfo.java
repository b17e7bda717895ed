// Stand-in for LandingInfo of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.base.model;

public class LandingInfo {
    public int getType() { return 0; }
    public String getUrl() { return null; }
}
