package com.elravo.sdk.business.adn;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.IFetchDownloadApkInfoCallback;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.bidding.PriceCallback;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.stats.LinkInfo;

/**
 * One ad source of a request, as the fetch nodes drive it: price it, load it, tell it the bid's
 * outcome and hand on its ad.
 */
public interface AdnProduct {

    AdnInfo getAdnInfo();

    AdnAdapter getAdAdapter();

    PriceInfo getPriceInfo();

    double getPrice();

    int getStatus();

    LinkInfo getLinkInfo();

    void fetchPrice(PriceCallback priceCallback);

    void notifyBid(boolean win, double price);

    void loadAd(FetchAdListener fetchAdListener);

    boolean isReadyForShow();

    boolean canFillAdAtOnce();

    void setDownloadConfirmListener(IDownloadConfirmListener listener);

    void fetchDownloadApkInfo(IFetchDownloadApkInfoCallback callback);

    int getApkDownloadStatus();

    DownloadApkInfo getDownloadApkInfo();
}
