/*
 * Wraps a NativeAdData from the ad library and adds reader-side state that the ad data does not
 * carry: a BookAppendExtInfo, a click-enabled flag, an ad tag, an ad label and a source tag.
 * Title, description, creative-area text, mode, expiry, logo flag, container, video view, images
 * and unique id are read from or written straight through to the wrapped object. Changes made
 * through this wrapper therefore show on the NativeAdData as well.
 */
package com.norveza.reader.ad;

import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.ad.data.NativeAdData;
import com.norveza.android.reader.bean.BookAppendExtInfo;

import java.util.List;

public class NativeAdDataWrapper {

    /**
     * Never reassigned, and every delegating method calls into it, so a wrapper built with null
     * throws NullPointerException from any of them.
     */
    private final NativeAdData adData;

    private BookAppendExtInfo bookAppendExtInfo;
    /**
     * Starts false, so clicks stay disabled until setClickEnabled(true) is called.
     */
    private boolean clickEnabled = false;
    private String adTag;
    private String adLabel;
    private String sourceTag;

    public NativeAdDataWrapper(NativeAdData adData) {
        this.adData = adData;
    }

    public NativeAdData getNativeAdData() {
        return adData;
    }

    /**
     * Writes into the wrapped ad data, not into a value held here.
     */
    public void setTitle(String title) {
        adData.setTitle(title);
    }

    public void setDescription(String description) {
        adData.setDescription(description);
    }

    public void setCreativeAreaDesc(String string) {
        adData.setCreativeAreaDesc(string);
    }

    public boolean isInterceptMoveEvent() {
        return adData.isInterceptMoveEvent();
    }

    public long getExpiredTime() {
        return adData.getExpiredTime();
    }

    public boolean isShowAdLogo() {
        return adData.isShowAdLogo();
    }

    public ViewGroup getAdContainer() {
        return adData.getAdContainer();
    }

    public void setBookAppendExtInfo(BookAppendExtInfo bookAppendExtInfo) {
        this.bookAppendExtInfo = bookAppendExtInfo;
    }

    public String getUniqueId() {
        return adData.getAdUniqueId();
    }

    public BookAppendExtInfo getBookAppendExtInfo() {
        return bookAppendExtInfo;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getAdLabel() {
        return adLabel;
    }

    public void setAdLabel(String adLabel) {
        this.adLabel = adLabel;
    }

    public int getMode() {
        return adData.getMode();
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getCreativeAreaDesc() {
        return adData.getCreativeAreaDesc();
    }

    public String getTitle() {
        return adData.getTitle();
    }

    public String getDescription() {
        return adData.getDescription();
    }

    public View getVideoView() {
        return adData.getVideoView();

    }

    public List<NativeAdData.ImageInfo> getImageInfoList() {
        return adData.getImageInfoList();

    }
}
