/*
 * Carries the page layout, typography, colour and font-path parameters for the reader, and can
 * compare itself against, or copy from, another instance. Layout scalars live directly on the
 * object. Colours, font names, text sizes, header text, left-icon size and annotations sit in a
 * nested ThemeSettings created with the object and reached only through delegating getters and
 * setters. The constructor seeds the system font list from ReaderConfig.FONT_FILE_NAMES and takes
 * the screen size from the BitmapManager singleton. The isXxxChanged and diff methods treat this
 * instance as the old values and the argument as the new ones.
 */
package com.bravadex.android.readsdk.api;

import android.text.TextUtils;

import com.bravadex.android.readsdk.page.BitmapManager;
import com.bravadex.android.readsdk.util.ReaderConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ReaderParams {

    /**
     * Compared, together with verticalPadding, by isLayoutChanged and copied by copyFrom.
     */
    private float horizontalPadding;
    private float verticalPadding;
    private int pageWidth;
    private int pageHeight;
    private int startPage;
    /**
     * Starts as the BitmapManager bitmap size, and copyFrom never changes the screen size; only
     * the two setters do.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * 0 by default. isScrollMode treats 1 as scroll mode and isCoverMode treats 3 as cover mode;
     * no value is checked on set.
     */
    private int paginateMode = 0;
    /**
     * 布局的列数
     */
    private int columnCount = 2;
    /**
     * true：开启缓存
     * false：关闭缓存
     */
    private boolean enableLayoutCache = true;

    /**
     * addExtraFontPath and addSystemFontPath keep these lists free of duplicates. The getters
     * return the live lists, though, and the bulk setters add without checking, so either path can
     * add repeats.
     */
    private final List<String> extraFontPaths = new ArrayList<>();
    private final List<String> systemFontPaths = new ArrayList<>();

    private String bookId;
    /**
     * Final and created with this object; copyFrom writes into it field by field instead of
     * replacing it.
     */
    private final ThemeSettings style = new ThemeSettings();
    private ParagraphStyle paragraphStyle = new ParagraphStyle();

    /**
     * Defaults are 1.3 line spacing, 0.06 paragraph spacing, 0.5 indent ratio and bold text. The
     * pre-icon key, height and right margin have no setter in this class, so they stay null or 0.
     */
    public static class ParagraphStyle {
        private float lineSpacing = 1.3f;
        private float paragraphSpacing = 0.06f;
        private float indentRatio = 0.5f;

        public float getIndentRatio() {
            return indentRatio;
        }

        private int textStyle = TextStyles.TextStyle.BOLD;
        private String preIconKey;
        private float preIconHeight;
        private float preIconRightMargin;
        private int fixedTopMarginPx;

        public void setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public float getLineSpacing() {
            return lineSpacing;
        }

        public void setParagraphSpacing(float paragraphSpacing) {
            this.paragraphSpacing = paragraphSpacing;
        }

        public float getParagraphSpacing() {
            return paragraphSpacing;
        }

        public int getTextStyle() {
            return textStyle;
        }

        public void setTextStyle(int textStyle) {
            this.textStyle = textStyle;
        }

        /**
         * 段前icon左右的margin
         */
        public float getPreIconRightMargin() {
            return preIconRightMargin;
        }

        /**
         * 段前icon的高度
         */
        public float getPreIconHeight() {
            return preIconHeight;
        }

        /**
         * icon资源key
         */
        public String getPreIconKey() {
            return preIconKey;
        }

        public int getFixedTopMarginPx() {
            return fixedTopMarginPx;
        }

        public void setFixedTopMarginPx(int fixedTopMarginPx) {
            this.fixedTopMarginPx = fixedTopMarginPx;
        }
    }

    /**
     * Every new ThemeSettings starts from the ReaderConfig default colours and the fixed sizes in
     * init; iconColor and fontScale come from their own field initializers.
     */
    public static class ThemeSettings {
        private int titleColor;
        private int contentColor;
        private int footerColor;
        private int pageNumberColor;
        private int bgColor;
        private int iconColor = 1118481;
        private String fontName;
        private String fontFilePath;
        private String fontFamily;
        private String fontWeight;
        private float textLineHeight;
        private float textSize;
        private float titleSize;
        private float footerSize;
        private float fontScale = -1;
        private String headerText;
        private float leftIconWidth;
        private float leftIconHeight;
        private List<PageSnapshot> annotations;

        {
            // Runs for every new instance, so the defaults are in place before any setter is
            // called.
            init();
        }

        /**
         * Resets only the five colours and four sizes listed here. Calling it again leaves
         * iconColor, fontScale, the font fields, header text, icon size and annotations as they
         * are.
         */
        public void init() {
            bgColor = ReaderConfig.DEFAULT_BG_COLOR;
            titleColor = ReaderConfig.DEFAULT_TITLE_COLOR;
            contentColor = ReaderConfig.DEFAULT_TEXT_COLOR;
            footerColor = ReaderConfig.DEFAULT_FOOTER_COLOR;
            pageNumberColor = ReaderConfig.DEFAULT_MARK_COLOR;
            textLineHeight = 12;
            textSize = 16;
            titleSize = 1;
            footerSize = 1;
        }

    }


    /**
     * Defaults are title mode 1, left and right content padding 24, and top and bottom content
     * padding 20; top and bottom margin start at 0.
     */
    private int titleMode = 1;
    private float contentPaddingLeft = 24;
    private float contentPaddingRight = 24;
    private float contentPaddingTop = 20;
    private float contentPaddingBottom = 20;
    private float topMargin;
    private float bottomMargin;

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Font paths are loaded first. The initial screen size is read from
     * BitmapManager.getInstance(), which must be usable at this point, and setScreenWidth and
     * setScreenHeight can override it later.
     */
    public ReaderParams() {
        loadSystemFonts();
        this.screenWidth = BitmapManager.getInstance().getBitmapWidth();
        this.screenHeight = BitmapManager.getInstance().getBitmapHeight();
    }


    /**
     * Prefixes each name with "/system/fonts" plus the file separator, so a name n becomes
     * /system/fonts/n. Each path is added through addSystemFontPath, so a repeated name is stored
     * once; no path is checked for existence.
     */
    private void loadSystemFonts() {
        String fSep = File.separator;
        String rootPath = "/system/fonts" + fSep;
        LinkedList<String> fonts = new LinkedList<String>(Arrays.asList(ReaderConfig.FONT_FILE_NAMES));
        for (String font : fonts) {
            String fontPath = rootPath + font;
            addSystemFontPath(fontPath);
        }
    }

    public void setHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public float getHorizontalPadding() {
        return horizontalPadding;
    }

    public float getVerticalPadding() {
        return verticalPadding;
    }

    public void setVerticalPadding(float verticalPadding) {
        this.verticalPadding = verticalPadding;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }


    public List<String> getExtraFontPaths() {
        return extraFontPaths;
    }

    public List<String> getSystemFontPaths() {
        return systemFontPaths;
    }

    public int getTitleMode() {
        return titleMode;
    }

    public float getContentPaddingLeft() {
        return contentPaddingLeft;
    }

    public float getContentPaddingRight() {
        return contentPaddingRight;
    }

    public float getContentPaddingTop() {
        return contentPaddingTop;
    }

    public float getContentPaddingBottom() {
        return contentPaddingBottom;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public int getPaginateMode() {
        return paginateMode;
    }

    public boolean isScrollMode() {
        return paginateMode == 1;
    }

    public boolean isCoverMode() {
        return paginateMode == 3;
    }

    public boolean isEnableLayoutCache() {
        return enableLayoutCache;
    }

    public int getColumnCount() {
        return columnCount;
    }


    public float getTextSize() {
        return style.textSize;
    }


    public float getTextLineHeight() {
        return style.textLineHeight;
    }

    public ParagraphStyle getParagraphStyle() {
        return paragraphStyle;
    }

    public String getFontFamily() {
        return style.fontFamily;
    }

    public String getFontWeight() {
        return style.fontWeight;
    }

    public void setFontPath(String fontPath) {
        this.style.fontFilePath = fontPath;
    }

    public String getFontName() {
        return style.fontName;
    }

    public void setFontName(String fontName) {
        this.style.fontName = fontName;
    }

    public String getFontPath() {
        return style.fontFilePath;
    }

    public void setBgColor(int bgColor) {
        this.style.bgColor = bgColor;
    }

    public int getBgColor() {
        return style.bgColor;
    }

    public List<PageSnapshot> getAnnotations() {
        return style.annotations;
    }

    public void setAnnotations(List<PageSnapshot> annotations) {
        this.style.annotations = annotations;
    }

    /**
     * False for both a null list and an empty one.
     */
    public boolean hasAnnotations() {
        return style.annotations != null && !style.annotations.isEmpty();
    }

    public int getTitleColor() {
        return style.titleColor;
    }

    public int getContentColor() {
        return style.contentColor;
    }

    public int getFooterColor() {
        return style.footerColor;
    }

    public int getIconColor() {
        return style.iconColor;
    }

    public String getHeaderText() {
        return style.headerText;
    }

    public int getPageNumberColor() {
        return style.pageNumberColor;
    }

    public float getTitleSize() {
        return style.titleSize;
    }

    public float getFooterSize() {
        return style.footerSize;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * A linear equals check skips a path already present; first-insertion order is kept.
     */
    public void addExtraFontPath(String fontPath) {
        if (!extraFontPaths.contains(fontPath)) {
            extraFontPaths.add(fontPath);
        }
    }

    public void addSystemFontPath(String fontPath) {
        if (!systemFontPaths.contains(fontPath)) {
            systemFontPaths.add(fontPath);
        }
    }

    public void setFontFamily(String fontFamily) {
        this.style.fontFamily = fontFamily;
    }

    public void setFontWeight(String fontWeight) {
        this.style.fontWeight = fontWeight;
    }

    public void setFontScale(float fontScale) {
        this.style.fontScale = fontScale;
    }

    public float getFontScale() {
        return style.fontScale;
    }

    public void setTitleColor(int color) {
        this.style.titleColor = color;
    }

    public void setParagraphStyle(ParagraphStyle paragraphStyle) {
        this.paragraphStyle = paragraphStyle;
    }

    public void setContentColor(int color) {
        this.style.contentColor = color;
    }

    public void setPageNumberColor(int color) {
        this.style.pageNumberColor = color;
    }

    public void setHeaderText(String headerText) {
        this.style.headerText = headerText;
    }

    public void setTitleSize(float titleSize) {
        this.style.titleSize = titleSize;
    }

    public void setFooterSize(float footerSize) {
        this.style.footerSize = footerSize;
    }

    public void setTitleMode(int titleMode) {
        this.titleMode = titleMode;
    }

    public void setPaginateMode(int paginateMode) {
        this.paginateMode = paginateMode;
    }

    public void setContentPaddingLeft(float contentPaddingLeft) {
        this.contentPaddingLeft = contentPaddingLeft;
    }

    public void setContentPaddingRight(float contentPaddingRight) {
        this.contentPaddingRight = contentPaddingRight;
    }

    public void setContentPaddingTop(float contentPaddingTop) {
        this.contentPaddingTop = contentPaddingTop;
    }

    public void setContentPaddingBottom(float contentPaddingBottom) {
        this.contentPaddingBottom = contentPaddingBottom;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setLeftIconWidth(float iconLeftMargin) {
        this.style.leftIconWidth = iconLeftMargin;
    }

    public void setLeftIconHeight(float iconLeftHeight) {
        this.style.leftIconHeight = iconLeftHeight;
    }

    public float getLeftIconWidth() {
        return style.leftIconWidth;
    }

    public float getLeftIconHeight() {
        return style.leftIconHeight;
    }

    /**
     * Fields not assigned here keep this instance's values: screen size, both font path lists,
     * annotations and the page number colour. The ParagraphStyle is shared by reference, so a
     * later change made through either instance's getParagraphStyle is seen by both.
     */
    public void copyFrom(ReaderParams origin) {
        this.paginateMode = origin.getPaginateMode();
        this.contentPaddingLeft = origin.getContentPaddingLeft();
        this.contentPaddingRight = origin.getContentPaddingRight();
        this.contentPaddingTop = origin.getContentPaddingTop();
        this.contentPaddingBottom = origin.getContentPaddingBottom();
        this.topMargin = origin.getTopMargin();
        this.bottomMargin = origin.getBottomMargin();
        this.columnCount = origin.getColumnCount();
        this.enableLayoutCache = origin.isEnableLayoutCache();
        this.pageWidth = origin.getPageWidth();
        this.pageHeight = origin.getPageHeight();
        this.horizontalPadding = origin.getHorizontalPadding();
        this.verticalPadding = origin.getVerticalPadding();
        this.style.fontName = origin.getFontName();
        this.style.fontFamily = origin.getFontFamily();
        this.style.fontWeight = origin.getFontWeight();
        this.style.bgColor = origin.getBgColor();
        this.style.titleColor = origin.getTitleColor();
        this.style.contentColor = origin.getContentColor();
        this.style.footerColor = origin.getFooterColor();
        this.style.iconColor = origin.getIconColor();
        this.style.headerText = origin.getHeaderText();
        this.style.textLineHeight = origin.getTextLineHeight();
        this.style.textSize = origin.getTextSize();
        this.style.titleSize = origin.getTitleSize();
        this.style.footerSize = origin.getFooterSize();
        this.style.fontFilePath = origin.getFontPath();
        this.style.fontScale = origin.getFontScale();
        this.style.leftIconWidth = origin.getLeftIconWidth();
        this.style.leftIconHeight = origin.getLeftIconHeight();
        this.paragraphStyle = origin.getParagraphStyle();
        this.startPage = origin.getStartPage();
        this.titleMode = origin.getTitleMode();
        this.bookId = origin.getBookId();
    }

    /**
     * Each isXxxChanged method compares with exact equality, so float fields count any difference,
     * however small, as a change.
     */
    public boolean isTitleModeChanged(ReaderParams newParams) {
        return this.titleMode != newParams.getTitleMode();
    }

    public boolean isPaginateModeChanged(ReaderParams newParams) {
        return this.paginateMode != newParams.getPaginateMode();
    }

    /**
     * Returns paths found in params but not here, in params' order. For example, this [a, b]
     * against params [b, c] gives [c]; paths only in this instance are not reported.
     */
    public List<String> diffExtraFontPaths(ReaderParams params) {
        List<String> paths = new ArrayList<>();
        for (String path : params.getExtraFontPaths()) {
            if (!this.extraFontPaths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Clears and refills the same list object, so earlier references from getExtraFontPaths see
     * the new contents; duplicates in fontPaths are kept.
     */
    public void setExtraFontPaths(List<String> fontPaths) {
        this.extraFontPaths.clear();
        this.extraFontPaths.addAll(fontPaths);
    }

    /**
     * Same rule as diffExtraFontPaths, applied to the system font lists.
     */
    public List<String> diffSystemFontPaths(ReaderParams params) {
        List<String> paths = new ArrayList<>();
        for (String path : params.getSystemFontPaths()) {
            if (!this.systemFontPaths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    public void setSystemFontPaths(List<String> fontPaths) {
        this.systemFontPaths.clear();
        this.systemFontPaths.addAll(fontPaths);
    }

    /**
     * Only the background, title and content colours are compared; footer, icon and page number
     * colours do not count.
     */
    public boolean isColorChanged(ReaderParams newParams) {
        return getBgColor() != newParams.getBgColor() ||
                getTitleColor() != newParams.getTitleColor() ||
                getContentColor() != newParams.getContentColor();

    }

    public boolean isFooterSizeChanged(ReaderParams newParams) {
        return getFooterSize() != newParams.getFooterSize();
    }

    public boolean isTitleSizeChanged(ReaderParams newParams) {
        return getTitleSize() != newParams.getTitleSize();
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an unset font field on both sides is no
     * change.
     */
    public boolean isFontChanged(ReaderParams newParams) {
        return !TextUtils.equals(getFontName(), newParams.getFontName()) ||
                !TextUtils.equals(getFontWeight(), newParams.getFontWeight()) ||
                !TextUtils.equals(getFontFamily(), newParams.getFontFamily()) ||
                !TextUtils.equals(getFontPath(), newParams.getFontPath());
    }

    /**
     * Covers content padding, horizontal and vertical padding and the top and bottom margins; page
     * and screen size have their own checks.
     */
    public boolean isLayoutChanged(ReaderParams newParams) {
        return getContentPaddingLeft() != newParams.getContentPaddingLeft() ||
                getContentPaddingRight() != newParams.getContentPaddingRight() ||
                getContentPaddingTop() != newParams.getContentPaddingTop() ||
                getContentPaddingBottom() != newParams.getContentPaddingBottom() ||
                horizontalPadding != newParams.getHorizontalPadding() ||
                verticalPadding != newParams.getVerticalPadding() ||
                topMargin != newParams.getTopMargin() ||
                bottomMargin != newParams.getBottomMargin();
    }

    public boolean isLeftIconWidthChanged(ReaderParams newParams) {
        return style.leftIconWidth != newParams.getLeftIconWidth();
    }

    public boolean isLeftIconHeightChanged(ReaderParams newParams) {
        return style.leftIconHeight != newParams.getLeftIconHeight();
    }

    public boolean isPageSizeChanged(ReaderParams newParams) {
        return pageWidth != newParams.getPageWidth() ||
                pageHeight != newParams.getPageHeight();
    }

    public boolean isScreenSizeChanged(ReaderParams newParams) {
        return screenWidth != newParams.getScreenWidth()
                || screenHeight != newParams.getScreenHeight();
    }

    /**
     * Null-safe through TextUtils.equals, as in isFontChanged.
     */
    public boolean isHeaderTextChanged(ReaderParams newParams) {
        return !TextUtils.equals(getHeaderText(), newParams.getHeaderText());
    }


}
