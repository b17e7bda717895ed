/*
 * Holds reader layout and behaviour settings that expose only getters once built. Values are
 * gathered in the nested Builder, which carries all defaults, and the private constructor copies
 * them across field by field. createDefault builds an instance with only the font and cache
 * directories set from SdkUtils.
 */
package com.bravadex.android.readsdk.api;

import android.content.Context;

import com.bravadex.android.readsdk.bean.BookMetadata;
import com.bravadex.android.readsdk.util.SdkUtils;

public class ReadSettings {
    private boolean enablePageFlip;
    private int leftMarginPx;
    private int rightMarginPx;
    private int bottomMarginPx;
    private int defaultFontSize;
    private float lineSpacing;
    private float paragraphSpacing;
    private boolean enableAnimation;
    private boolean enableSelection;
    private String fontDir;
    private String cacheDir;
    /**
     * Stays -1.0f unless the Builder's setPaddingRatio was called.
     */
    private float paddingRatio;
    /**
     * The Builder has no setter for this, so it is null in every instance built here.
     */
    private BookMetadata defaultTheme;
    // 单行最大字符数，竖屏显示
    private int maxCharsPortrait;
    // 单行最大字符数，横屏显示
    private int maxCharsLandscape;
    // 段首缩进字符个数
    private int indentCount;

    /**
     * Copies each Builder field by hand. A field added to the Builder must also be copied here, or
     * instances keep its Java default instead of the Builder value.
     */
    private ReadSettings(Builder builder) {
        leftMarginPx = builder.leftMarginPx;
        rightMarginPx = builder.rightMarginPx;
        bottomMarginPx = builder.bottomMarginPx;
        indentCount = builder.indentCount;
        defaultFontSize = builder.defaultFontSize;
        lineSpacing = builder.lineSpacing;
        paragraphSpacing = builder.paragraphSpacing;
        fontDir = builder.fontDir;
        cacheDir = builder.cacheDir;
        defaultTheme = builder.defaultTheme;
        enableAnimation = builder.enableAnimation;
        enableSelection = builder.enableSelection;
        paddingRatio = builder.paddingRatio;
        maxCharsPortrait = builder.maxCharsPortrait;
        maxCharsLandscape = builder.maxCharsLandscape;
        enablePageFlip = builder.enablePageFlip;
    }

    public boolean isEnablePageFlip() {
        return enablePageFlip;
    }

    public boolean isEnableAnimation() {
        return enableAnimation;
    }

    public boolean isEnableSelection() {
        return enableSelection;
    }

    public BookMetadata getDefaultTheme() {
        return defaultTheme;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getFontDir() {
        return fontDir;
    }

    public int getDefaultFontSize() {
        return defaultFontSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    /**
     * 左边距
     */
    public int getLeftMarginPx() {
        return leftMarginPx;
    }

    /**
     * 右边距
     */
    public int getRightMarginPx() {
        return rightMarginPx;
    }

    /**
     * 底部边距
     */
    public int getBottomMarginPx() {
        return bottomMarginPx;
    }

    /**
     * Picks the landscape or the portrait limit; with Builder defaults this gives 953 or 41
     * characters.
     */
    public int getMaxCharsPerLine(boolean isLandscape) {
        if (isLandscape) {
            return maxCharsLandscape;
        }
        return maxCharsPortrait;
    }

    public int getIndentCount() {
        return indentCount;
    }

    public float getPaddingRatio() {
        return paddingRatio;
    }

    /**
     * Each setter returns the same Builder for chaining. indentCount, leftMarginPx, lineSpacing,
     * paragraphSpacing and defaultTheme have no setter, so every build passes their defaults (3,
     * 0, 1.85, 1.275, null) through unchanged.
     */
    public static class Builder {
        private boolean enablePageFlip = true;
        private int indentCount = 3;
        private String fontDir;
        // 左边距
        private int leftMarginPx = 0;
        private int rightMarginPx = 0;
        private int bottomMarginPx = 0;
        private int defaultFontSize = 16;
        private boolean enableAnimation;
        private boolean enableSelection;
        private BookMetadata defaultTheme;
        private String cacheDir;
        private float lineSpacing = 1.85f;
        private float paragraphSpacing = 1.275f;
        private float paddingRatio = -1.0f;
        private int maxCharsPortrait = 41;
        private int maxCharsLandscape = 953;

        public Builder setEnablePageFlip(boolean enablePageFlip) {
            this.enablePageFlip = enablePageFlip;
            return this;
        }

        public Builder setPaddingRatio(float padding) {
            this.paddingRatio = padding;
            return this;
        }

        /**
         * Sets both orientation limits in one call; neither value is checked for range.
         */
        public Builder setMaxCharsPerLine(int maxCharsPortrait, int maxCharsLandscape) {
            this.maxCharsPortrait = maxCharsPortrait;
            this.maxCharsLandscape = maxCharsLandscape;
            return this;
        }

        public Builder setFontDir(String fontDir) {
            this.fontDir = fontDir;
            return this;
        }

        public Builder setEnableAnimation(boolean enableAnimation) {
            this.enableAnimation = enableAnimation;
            return this;
        }

        public Builder setEnableSelection(boolean enableSelection) {
            this.enableSelection = enableSelection;
            return this;
        }

        public Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setDefaultFontSize(int defaultFontSize) {
            this.defaultFontSize = defaultFontSize;
            return this;
        }

        public Builder setRightMarginPx(int rightMarginPx) {
            this.rightMarginPx = rightMarginPx;
            return this;
        }

        public Builder setBottomMarginPx(int bottomMarginPx) {
            this.bottomMarginPx = bottomMarginPx;
            return this;
        }

        /**
         * Each call creates a new ReadSettings from the Builder's current values, so one Builder
         * can produce several instances.
         */
        public ReadSettings build() {
            return new ReadSettings(this);
        }
    }

    /**
     * Uses the engine cache directory from SdkUtils as the font directory and
     * SdkUtils.getEmptyString() as the cache directory; every other value is a Builder default.
     */
    public static ReadSettings createDefault(Context context) {
        String fontDir = SdkUtils.getEngineCacheDir(context);
        String cacheDir = SdkUtils.getEmptyString();
        return new ReadSettings.Builder().setFontDir(fontDir).setCacheDir(cacheDir).build();
    }
}
