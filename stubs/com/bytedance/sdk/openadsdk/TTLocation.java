// Stand-in for TTLocation of the Pangolin (ByteDance ads) SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.bytedance.sdk.openadsdk;

public class TTLocation {
}
