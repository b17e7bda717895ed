package com.bravadex.android.ad.export;

/**
 * The network an aggregated ad came from.
 */
public enum AdnType {
    none,
    tencent,
    pangolin
}
