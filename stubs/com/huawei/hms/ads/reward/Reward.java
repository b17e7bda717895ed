// Stand-in for Reward of the Huawei ads SDK (no registry serves it; ads are not rebuilt): only the members
// that this project calls.
package com.huawei.hms.ads.reward;

public class Reward {
}
