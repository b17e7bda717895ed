/*
 * Exposes a read-only subset of an AdnProduct to SDK-facing code by passing each getter through to
 * the wrapped product, and defines the Image value type used for icons and covers.
 */
package com.elravo.sdk.business.ad;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 抽象 AdnProduct，拆分到 SDK 端使用
 */
public class SdkAssets {
    /**
     * Shared with subclasses; the constructor does not check it, so a null product fails with
     * NullPointerException on the first getter call.
     */
    protected final AdnProduct mProduct;

    public SdkAssets(AdnProduct mProduct) {
        this.mProduct = mProduct;
    }

    public String getTitle() {
        return mProduct.getTitle();
    }

    public String getSubTitle() {
        return mProduct.getSubTitle();
    }

    public String getDescription() {
        return mProduct.getDescription();
    }

    public String getCallToAction() {
        return mProduct.getCallToAction();
    }

    public String getOriginCallToAction() {
        return mProduct.getOriginCallToAction();
    }

    public int getAdStyle() {
        return mProduct.getAdStyle();
    }

    public int getCreateType() {
        return mProduct.getCreateType();
    }

    public Bitmap getAdLogo() {
        return mProduct.getAdLogo();
    }

    public boolean isAppAd() {
        return mProduct.isAppAd();
    }

    public long getExpiredTime() {
        return mProduct.getExpiredTime();
    }

    public double getPrice() {
        return mProduct.getPrice();
    }

    public Double getRating() {
        return mProduct.getRating();
    }

    public boolean isInteractAd() {
        return mProduct.isInteractAd();
    }

    public Image getIcon() {
        return mProduct.getIcon();
    }

    public Image getAdChoicesIcon() {
        return mProduct.getAdChoicesIcon();
    }

    public Image getCover() {
        return mProduct.getCover();
    }

    public List<Image> getCovers() {
        List<Image> covers = mProduct.getCovers();
        // Passes the list through only when it is null or holds exactly three images. A two-image
        // list returns null here, even though getCover still returns its first image.
        return (covers == null || covers.size() == 3) ? covers : null;
    }

    public String getAssetId() {
        return mProduct.getAssetId();
    }

    public int getAdnId() {
        return mProduct.getAdnId();
    }

    public boolean isReplacePolicy() {
        return mProduct.isReplacePolicy();
    }

    public String getAdnPlacementId() {
        return mProduct.getAdnPlacementId();
    }

    public String getSource() {
        return mProduct.getSource();
    }

    public String getSlotKey() {
        return mProduct.getSlotKey();
    }

    public boolean isVideo() {
        return mProduct.isVideo();
    }

    /**
     * Immutable image descriptor holding a URL, a width, a height and an aspect ratio.
     */
    public static class Image {
        private final String url;
        private final int    width;
        private final int    height;
        private final double scale;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
            // Scale is width over height, and multiplying by 1.0 keeps the division in floating
            // point, so 3 by 2 gives 1.5, not 1. A height of 0 gives -1 instead of dividing by
            // zero.
            scale = height == 0 ? -1 : width * 1.0 / height;
        }

        public Image(String url, int width, int height, double scale) {
            this.url = url;
            this.width = width;
            this.height = height;
            // Takes the given scale as it is, without checking it against width and height.
            this.scale = scale;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public double getScale() {
            return scale;
        }
    }
}
