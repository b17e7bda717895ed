// Stand-in for AdInfo of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.business.common.model;

public class AdInfo {
    public String getIdentifier() { return null; }
    public boolean isTopViewTemplate() { return false; }
    public int getDuration() { return 0; }
    public int getTemplateId() { return 0; }
    public com.alimm.xadsdk.base.model.InteractionInfo getInteractionInfo() { return null; }
    public java.util.List<com.alimm.xadsdk.base.model.LandingInfo> getLandingInfoList() { return null; }
    public String getAssetType() { return null; }
    public String getAssetUrl() { return null; }
    public boolean isImmersiveTemplate() { return false; }
    public boolean isTradeInteractionTemplate() { return false; }
}
