/*
 * Contract for a reader ad panel: show an ad at a page mark, bind or clear ad data, show plain
 * text, and stop auto page turning.
 */
package com.norveza.reader.extensions.view.ad;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.reader.ad.NativeAdDataWrapper;

public interface AdPanel {

    void showAd(MarkInfo pendingRequestMark, NativeAdDataWrapper adData, ReaderLayoutParams layoutParams);

    void clearAd();

    void bindAd(NativeAdDataWrapper adData);

    void showText(String text);

    void stopAutoTurn();

}
