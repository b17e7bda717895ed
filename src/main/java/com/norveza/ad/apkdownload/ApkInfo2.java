package com.norveza.ad.apkdownload;

import com.bravadex.android.ad.data.AdApkInfo;

/**
 * The app's copy of an ad app's details for the download confirmation dialog: the same fields as
 * the aggregation layer's AdApkInfo.
 */
public class ApkInfo2 extends AdApkInfo {
}
