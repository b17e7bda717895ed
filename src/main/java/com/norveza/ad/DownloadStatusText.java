/*
 * Maps a download status code from 0 to 4 to its localized label; any other code gives an empty
 * string.
 */
package com.norveza.ad;

import android.content.Context;

import com.bravadex.android.ad.sdk.R;

public class DownloadStatusText {
    public static String getStatusText(Context context, int status) {
        switch (status){
            // Each case reads the label from the resources of the given context, so the text
            // follows the current locale.
            case 0:
                return context.getResources().getString(R.string.ad_download_status_not_start);
            case 1:
                return context.getResources().getString(R.string.ad_download_status_downloading);
            case 2:
                return context.getResources().getString(R.string.ad_download_status_downloaded);
            case 3:
                return context.getResources().getString(R.string.ad_download_status_installed);
            case 4:
                return context.getResources().getString(R.string.ad_download_status_pause);
            default:
                return "";
        }
    }
}
