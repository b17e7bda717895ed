// Stand-in for KsImage of the Kuaishou ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.kwad.sdk.api;

public class KsImage {
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public String getImageUrl() { return null; }
}
