// Stand-in for InteractionInfo of the Alimama ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.alimm.xadsdk.base.model;

public class InteractionInfo {
    public String getCreativeType() { return null; }
    public String getCreativePath() { return null; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getXCoord() { return 0; }
    public int getYCoord() { return 0; }
    public int getType() { return 0; }
}
