package com.norveza.controller.ad.common.view.feed;

/**
 * One image of a feed ad: its url and size.
 */
public class FeedImage {

    private String mImageUrl;
    private int mWidth;
    private int mHeight;

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
