package com.norveza.android.ui.viewpager;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * PagerTabBar中一个Tab的显示数据：标题、角标数字、红点和文字样式。
 * textColorResId为-1表示未设置颜色资源，此时依次用textColorStateList、textColor和selectedTextColor。
 */
public class PagerTabItem {

    private String mId;
    private String mTitle;
    private int mNumber;
    private int mTextSize;
    private int mSelectedTextSize;
    private int mTextColor;
    private int mSelectedTextColor;
    private int mTextColorResId = -1;
    private ColorStateList mTextColorStateList;
    private int mTextGravity = Gravity.CENTER;
    private Typeface mTypeface;
    private boolean mTextBold;
    private boolean mSelectedBold = true;
    private Drawable mLocationDrawable;
    private boolean mLocationVisible;
    private int mBackgroundResId;
    private boolean mRedPointVisible;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    public int getSelectedTextSize() {
        return mSelectedTextSize;
    }

    public void setSelectedTextSize(int selectedTextSize) {
        mSelectedTextSize = selectedTextSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getSelectedTextColor() {
        return mSelectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        mSelectedTextColor = selectedTextColor;
    }

    public int getTextColorResId() {
        return mTextColorResId;
    }

    public void setTextColorResId(int textColorResId) {
        mTextColorResId = textColorResId;
    }

    public ColorStateList getTextColorStateList() {
        return mTextColorStateList;
    }

    public void setTextColorStateList(ColorStateList textColorStateList) {
        mTextColorStateList = textColorStateList;
    }

    public int getTextGravity() {
        return mTextGravity;
    }

    public void setTextGravity(int textGravity) {
        mTextGravity = textGravity;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public boolean isTextBold() {
        return mTextBold;
    }

    public void setTextBold(boolean textBold) {
        mTextBold = textBold;
    }

    public boolean isSelectedBold() {
        return mSelectedBold;
    }

    public void setSelectedBold(boolean selectedBold) {
        mSelectedBold = selectedBold;
    }

    public Drawable getLocationDrawable() {
        return mLocationDrawable;
    }

    public void setLocationDrawable(Drawable locationDrawable) {
        mLocationDrawable = locationDrawable;
    }

    public boolean isLocationVisible() {
        return mLocationVisible;
    }

    public void setLocationVisible(boolean locationVisible) {
        mLocationVisible = locationVisible;
    }

    public int getBackgroundResId() {
        return mBackgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        mBackgroundResId = backgroundResId;
    }

    public boolean isRedPointVisible() {
        return mRedPointVisible;
    }

    public void setDotVisible(boolean visible) {
        mRedPointVisible = visible;
    }
}
