/*
 * Handles downloads that start inside the ad web page. When the slot needs a confirmation, the
 * download waits for the user to confirm a dialog. Otherwise a click event is reported, built from
 * the launching intent's extras, and the download runs unless the intent forbids it. Both paths
 * pass the URL to AdDownloader with this activity as the context and a null third argument.
 */
package com.norveza.controller.ad.huichuan.webview;

import android.content.Intent;

import com.norveza.controller.ad.huichuan.utils.HCAdUtils;
import com.belnotec.adversdk.download.AdDownloader;
import com.belnotec.adversdk.download.DownloadConfirmCallback;
import com.belnotec.adversdk.download.DownloadConfirmDialog;
import com.belnotec.adversdk.stat.AdStatManager;
import com.belnotec.adversdk.webview.BrowserActivity;

import java.util.HashMap;
import java.util.Map;

public class HCBrowserActivity extends BrowserActivity {

    @Override
    protected void handleDownload(final String url, String userAgent, String contentDisposition,
                                  String mimeType, long contentLength) {
        // On the confirm path no stat event is sent and forbid_page_dl is never read, so a
        // confirmed download always runs.
        if (HCAdUtils.needDownloadConfirm(getSlotId())) {
            DownloadConfirmDialog.show(this, new DownloadConfirmCallback() {
                @Override
                public void onConfirm() {
                    AdDownloader.download(HCBrowserActivity.this, url, null);
                }
            });
        } else {
            // Any extra that the intent lacks is stored as a null value under its key, so every
            // key is always present in the map.
            Map<String, String> param = new HashMap<>();
            Intent intent = getIntent();
            boolean forbidWebDl = false;
            if (intent != null) {
                param.put("ad_id", intent.getStringExtra("ad_id"));
                param.put("sid", intent.getStringExtra("sid"));
                param.put("page_url", intent.getStringExtra("page_url"));
                param.put("page_host", intent.getStringExtra("page_host"));
                param.put("sdk_ad_type", intent.getStringExtra("sdk_ad_type"));
                param.put("sdk_ad_id", intent.getStringExtra("sdk_ad_id"));
                param.put("sdk_strategy_group_id", intent.getStringExtra("sdk_strategy_group_id"));
                param.put("sdk_type", intent.getStringExtra("sdk_type"));
                // The event is sent only when a stat handler is registered; the download decision
                // below does not depend on it.
                if (AdStatManager.getStatHandler() != null) {
                    AdStatManager.getStatHandler().onEvent("sdk_dl_click_url", param);
                }
                // This defaults to false, so a missing extra allows the download. With a null
                // intent no event is sent and the download still runs.
                forbidWebDl = intent.getBooleanExtra("forbid_page_dl", false);
            }
            if (!forbidWebDl) {
                AdDownloader.download(this, url, null);
            }
        }
    }
}
