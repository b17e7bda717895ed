/*
 * Wraps the native Athena typesetting library as one shared ReadEngine that initializes the native
 * engine, pushes layout parameters into it, and then opens books, paginates chapters, renders
 * pages to bitmaps and answers position, sentence and page-object queries by book handle.
 * getLayoutStatus must run first, because later steps read the ReadSettings it stores.
 * getPageCountFor then applies the full parameter set and builds styleParam and textStyleParam.
 * layoutPage compares new ReaderParams against the readSettings snapshot and resends only the
 * groups that changed, patching those two style objects in place. Handles of open books are
 * tracked so that destroy releases the native engine only after every book has been closed.
 */
package com.bravadex.android.readsdk.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.readsdk.api.ReadSettings;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.bean.Bookmark;
import com.bravadex.android.readsdk.bean.BookMetadata;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.CipherParams;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.bean.TextInfo;
import com.bravadex.android.readsdk.bean.TextRegion;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.exception.BookEmptyException;
import com.bravadex.android.readsdk.exception.LocalBookOpenException;
import com.bravadex.android.readsdk.exception.LocalFileNotFoundException;
import com.bravadex.android.readsdk.exception.NotSupportedFormatException;
import com.bravadex.android.readsdk.exception.ReadParserException;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.readsdk.util.LazyValue;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.athena.Athena;
import com.bravadex.athena.DataObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 底层支持
 */
public class AthenaEngine implements ReadEngine {
    /**
     * Supplies the single instance returned by getInstance. releaseEngine clears it right after
     * destroying the native engine.
     */
    private static LazyValue<AthenaEngine> holder = new LazyValue<AthenaEngine>() {
        @Override
        protected AthenaEngine newInstance(Object... params) {
            return new AthenaEngine();
        }
    };
    /**
     * Handles added by openBookFile and getCharOffset and removed by releaseCache. registerBook
     * skips a handle that is already listed. destroy acts only while this list is empty.
     */
    private final CopyOnWriteArrayList<Long> openBookIds = new CopyOnWriteArrayList<>();
    /**
     * Snapshot of the parameters last pushed to the native engine. layoutPage compares incoming
     * params against it and writes accepted values back into it. Scroll mode, page size and
     * paginate mode used by the query methods are read from here, not from the caller.
     */
    private final ReaderParams readSettings;
    /**
     * Control block reused by the native open and chapter-generation calls. errorCode is only
     * current after updateData runs following each call. releaseEngine sets command 2 on it before
     * the native engine is destroyed.
     */
    private DataObject.AthFuncCtrl funcCtrl;
    /**
     * Stays null until applyDefaultStyle first builds it, and applyMargins does nothing while it
     * is null. Afterwards margins, line height and paragraph gap are changed in place and resent
     * with athSetDefaultStyle.
     */
    private DataObject.AthStyleParam styleParam;
    /**
     * Built from the snapshot's paragraph style. Its chapter-title fields (color, font, top
     * margin, bottom margin, rule gap and size) are patched in place by several helpers, and each
     * patch only takes effect once athSetTextDefaultStyle is called again.
     */
    private DataObject.AthTextStyleParam textStyleParam;
    /**
     * Read once in the constructor and passed as both the horizontal and vertical dpi on every
     * athSetScreen call.
     */
    private int screenDpi;
    /**
     * Device density, passed with the title size to athSetZoom by both applyDefaultStyle and
     * applyLineHeightZoom.
     */
    private float density;

    /**
     * Returns the shared engine, created by holder on first use.
     */
    static ReadEngine getInstance() {
        return holder.get();
    }

    /**
     * Both render-extras objects are created lazily by applyOptionFlags, and only when selection
     * is enabled. updateBitmap passes renderExPlain to the renderer as it stands, so it is null if
     * selection was never enabled.
     */
    private DataObject.AthRenderEx renderExPlain;
    private DataObject.AthRenderEx renderExAnnotated;
    /**
     * Engine-wide settings saved by getLayoutStatus. They stay null before that call; closeBook
     * and fillPageCount check for null, but getPageCountFor and applyDefaultStyle read them
     * directly.
     */
    private ReadSettings options;

    /**
     * Private, so instances come only from holder. It reads display metrics through SdkConfig2's
     * app context, which therefore has to be available before the first getInstance call.
     */
    private AthenaEngine() {
        readSettings = new ReaderParams();
        screenDpi = DeviceUtils.getDensityDpi(SdkConfig2.getAppContext());
        density = DeviceUtils.getDensity(SdkConfig2.getAppContext());
    }

    /**
     * 初始化引擎
     *
     * @param settings 引擎配置
     * @return 0成功，-1初始化失败
     */
    @Override
    public int getLayoutStatus(ReadSettings settings) {
        // The settings are kept even when the native init below fails and -1 is returned, so later
        // layout calls still see them.
        options = settings;
        boolean successInitEngine = Athena.athInitEngine(options.getCacheDir(), options.getFontDir());
        if (!successInitEngine) {
            return -1;
        }
        return 0;
    }

    /**
     * The animation option 5 is only ever set to 1 here, never reset. Bit 2 is ORed into each
     * render-extras object and never cleared, so turning a flag off on a later call leaves the
     * earlier setting in place.
     */
    private void applyOptionFlags(ReadSettings options) {
        if (options.isEnableAnimation()) {
            Athena.athSetEnumOption(5, 1);
        }

        if (options.isEnableSelection()) {
            if (renderExPlain == null) {
                renderExPlain = new DataObject.AthRenderEx();
            }
            renderExPlain.renderOptions |= 2;


            if (renderExAnnotated == null) {
                renderExAnnotated = new DataObject.AthRenderEx();
            }
            renderExAnnotated.renderOptions |= 2;
        }

    }

    /**
     * Order of work: base font size, then a face proportion (only when the padding ratio is above
     * 0), then the indent count into enum option 4. If option 4 is rejected it returns -6 before
     * the flags and the sentence-select mode are applied. On success it returns 0.
     */
    private int applyBaseOptions(ReadSettings options) {
        Athena.athSetBaseFontSize(options.getDefaultFontSize());
        if (options.getPaddingRatio() > 0) {
            Athena.athLayoutTypeFaceProportionAdjust(options.getPaddingRatio());
        }
        if (!Athena.athSetEnumOption(4, options.getIndentCount())) {
            return -6;
        }

        applyOptionFlags(options);

        Athena.athSetSentenceSelectMode(DataObject.AthSentenceSelectMode.BY_SENTENCE,
                options.getRightMarginPx(), options.getBottomMarginPx());
        return 0;
    }


    /**
     * 应用排版参数
     *
     * @return 0成功，否则为错误码
     */
    @Override
    public int getPageCountFor(ReaderParams params) {
        // A null params returns -8 before any native state is touched.
        if (params == null) {
            return -8;
        }

        // Uses the ReadSettings saved by getLayoutStatus, which must have run first.
        int result = applyBaseOptions(options);
        if (result != 0) {
            return result;
        }

        // The snapshot has to hold params before applyTextDefaultStyle, because that method reads
        // the paragraph style from the snapshot rather than from params.
        readSettings.copyFrom(params);
        result = applyTextDefaultStyle();
        if (result != 0) {
            return result;
        }
        // Order matters here. applyFontList may rewrite fontName, fontFamily and fontPath on
        // params, and applyFallbackFont then looks for params.getFontFamily() among the system
        // font paths.
        applyFontList(params);
        applyFallbackFont(params);

        // On the first call styleParam is still null, so the applyMargins inside applyPaginateMode
        // sends no margins. Margins first reach the engine from applyDefaultStyle at the end of
        // this method.
        applyRenderMode(params);
        result = applyPaginateMode(params);
        if (result != 0) {
            return result;
        }

        // Registers the annotation image under the snapshot's book id, if one is set.
        addAnnotationImage();

        // Runs last and its return value is the overall result. Any earlier non-zero code stops
        // the sequence before it.
        return applyDefaultStyle(params);
    }

    /**
     * With no paragraph style in the snapshot it returns 0 and leaves textStyleParam unchanged,
     * which is still null on a first call. A native rejection returns -9.
     */
    private int applyTextDefaultStyle() {
        ReaderParams.ParagraphStyle paragraphStyle = readSettings.getParagraphStyle();
        if (paragraphStyle != null) {
            textStyleParam = BeanConverter.buildTextStyleParam(paragraphStyle);
            if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
                return -9;
            }
        }
        return 0;
    }


    /**
     * Every non-empty path is registered, including ones after a match. If the selected path
     * registers, its returned name becomes fontName and fontFamily. Otherwise the first other path
     * that registers supplies name, family and path. Example: extra paths [A, B], fontPath C. C is
     * appended to give [A, B, C]; if C fails and A returns "fa", the result is fontName =
     * fontFamily = "fa" and fontPath = A. If nothing registers, all three are set to empty
     * strings.
     */
    private void applyFontList(ReaderParams params) {
        List<String> fontList = params.getExtraFontPaths();
        // 防止传递字体路径的上层未将上次选中的字体路径传递到列表里
        String fontPath = params.getFontPath();
        // Appends to the list object returned by params, so params itself gains the entry. The
        // list is expected to be non-null.
        if (!TextUtils.isEmpty(fontPath) && !fontList.contains(fontPath)) {
            fontList.add(fontPath);
        }
        // 标记是否对上次选中的字体路径进行了注册
        boolean hasReg = false;

        String fontNameFirst = "";
        String fontPathFirst = "";
        String fontName;

        for (String aFontList : fontList) {
            if (TextUtils.isEmpty(aFontList)) {
                continue;
            }

            fontName = addFont(aFontList);
            if (!TextUtils.isEmpty(fontName)) {
                if (TextUtils.equals(aFontList, fontPath)) {
                    hasReg = true;

                    params.setFontName(fontName);
                    params.setFontFamily(fontName);
                } else if (TextUtils.isEmpty(fontNameFirst)) {
                    fontPathFirst = aFontList;
                    fontNameFirst = fontName;
                }
            }
        }
        // 如果上次选中的路径没有被加载，则启用加载成功的字体列表中的第一项
        if (!hasReg) {
            params.setFontName(fontNameFirst);
            params.setFontFamily(fontNameFirst);
            params.setFontPath(fontPathFirst);
        }
    }

    /**
     * Same pattern as applyFontList but over system font paths, using fontFamily as the path to
     * look for. A match sets only fontName. With no match, fontFamily becomes the first other
     * registered name, or an empty string if none registered, and fontName is left as it was.
     */
    private void applyFallbackFont(ReaderParams params) {
        List<String> systemFontPaths = params.getSystemFontPaths();

        String fontPath = params.getFontFamily();
        if (!TextUtils.isEmpty(fontPath) && !systemFontPaths.contains(fontPath)) {
            systemFontPaths.add(fontPath);
        }

        // 标记是否对上次选中的字体路径进行了注册
        boolean hasReg = false;
        String fontNameFirst = "";

        String path;
        String fontName;
        for (String systemFontPath : systemFontPaths) {

            path = systemFontPath;
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            fontName = addFont(path);
            if (!TextUtils.isEmpty(fontName)) {
                if (TextUtils.equals(path, fontPath)) {
                    hasReg = true;
                    params.setFontName(fontName);
                } else if (TextUtils.isEmpty(fontNameFirst)) {
                    fontNameFirst = fontName;
                }
            }
        }

        // 如果上次选中的路径没有被加载，则启用加载成功的字体列表中的第一项
        if (!hasReg) {
            params.setFontFamily(fontNameFirst);
        }
    }

    /**
     * Builds a fresh styleParam, discarding any earlier one. The steps run in order: colors, font
     * names, margins, spacing, style, zoom, title margin, title spacing, then the header resource.
     * The first non-zero code is returned: -10 or -9 from the colors, -2 for an empty font name,
     * -4 for a rejected style, -7 for a rejected zoom.
     */
    private int applyDefaultStyle(ReaderParams readSettings) {
        // Runs first and dereferences textStyleParam, so a paragraph style must have been applied
        // already.
        int result = applyBackgroundColor(readSettings);
        if (result != 0) {
            return result;
        }
        styleParam = new DataObject.AthStyleParam();
        styleParam.align = options.getLeftMarginPx();
        DataObject.AthLineAdjustParam lineAdjust = new DataObject.AthLineAdjustParam();
        lineAdjust.maxMinus = 0.05f;
        lineAdjust.maxPlus = 0.05f;
        styleParam.lineAdjust = lineAdjust;
        result = applyFontName(readSettings);
        if (result != 0) {
            return result;
        }

        result = applyMargins(readSettings);
        if (result != 0) {
            return result;
        }

        // With page flip enabled, line height and paragraph gap come from the engine settings and
        // the footer size becomes the line-height scale. Otherwise they come from the left-icon
        // width and height of params. That second source is the one applyChangedSettings always
        // uses when those values change later.
        if (options.isEnablePageFlip()) {
            styleParam.lineHeight = options.getLineSpacing();
            styleParam.paraGap = options.getParagraphSpacing();

            Athena.athSetLineHeightScale(readSettings.getFooterSize());
        } else {
            styleParam.lineHeight = readSettings.getLeftIconWidth();
            styleParam.paraGap = readSettings.getLeftIconHeight();
        }


        if (!Athena.athSetDefaultStyle(styleParam)) {
            return -4;
        }

        if (!Athena.athSetZoom(density, readSettings.getTitleSize())) {
            return -7;
        }

        // Only patches textStyleParam. The applyTitleSpacing call next resends it, so the title
        // margin reaches the engine there.
        applyTitleMargin(readSettings);

        result = applyTitleSpacing(readSettings);
        if (result != 0) {
            return result;
        }
        // The header text is used as a file path for resource type 1. addResourceFile ignores it
        // when it is empty or the file does not exist.
        addResourceFile(1, readSettings.getHeaderText());
        return 0;
    }

    @Override
    public EngineResult layoutPage(ReaderParams readSettings) {
        EngineResult result = new EngineResult();

        if (readSettings == null) {
            result.setResultCode(-8);
            return result;
        }

        if (this.readSettings.isTitleModeChanged(readSettings)
                || this.readSettings.isPageSizeChanged(readSettings)
                || this.readSettings.isScreenSizeChanged(readSettings)) {

            result.setFinished(true);
            result.setEnabled(true);
            // handled is true only when the page size itself changed, not for title-mode or
            // screen-only changes.
            result.setHandled(this.readSettings.isPageSizeChanged(readSettings));

            applyRenderMode(readSettings);
            this.readSettings.setTitleMode(readSettings.getTitleMode());

            // Scroll mode is read from the snapshot. The paginate mode is only updated further
            // down, so this reflects the mode applied before this call.
            if (!this.readSettings.isScrollMode()) {

                // Title mode 2 swaps the axes. Example: a 1080 x 1920 page is sent to the engine
                // as 1920 x 1080.
                if (this.readSettings.getTitleMode() == 2) {
                    Athena.athSetScreen(readSettings.getPageHeight(), readSettings.getPageWidth(), screenDpi, screenDpi);
                } else {
                    Athena.athSetScreen(readSettings.getPageWidth(), readSettings.getPageHeight(), screenDpi, screenDpi);
                }

            } else {
                // In scroll mode a screen change sends the full screen size, while a page-size
                // change sends the page width with the screen height. A title-mode-only change
                // sends no screen size at all.
                if (this.readSettings.isScreenSizeChanged(readSettings)) {
                    Athena.athSetScreen(readSettings.getScreenWidth(), readSettings.getScreenHeight(), screenDpi, screenDpi);
                } else if (this.readSettings.isPageSizeChanged(readSettings)) {
                    Athena.athSetScreen(readSettings.getPageWidth(), readSettings.getScreenHeight(), screenDpi, screenDpi);
                }
            }

            this.readSettings.setPageWidth(readSettings.getPageWidth());
            this.readSettings.setPageHeight(readSettings.getPageHeight());
            this.readSettings.setScreenWidth(readSettings.getScreenWidth());
            this.readSettings.setScreenHeight(readSettings.getScreenHeight());
        }
        // The new paginate mode is stored even when applying it fails. On failure the method
        // returns at once, skipping font registration, the start page and all other settings.
        if (this.readSettings.isPaginateModeChanged(readSettings)) {
            result.setFinished(true);
            int resultCode = applyPaginateMode(readSettings);
            this.readSettings.setPaginateMode(readSettings.getPaginateMode());

            if (resultCode != 0) {
                result.setResultCode(resultCode);
                return result;
            }
        }
        // New font files are registered before applyChangedSettings, so a selected font from the
        // new list can already be resolved.
        loadFontResources(readSettings);
        // Stored before applyChangedSettings because applyFontPath derives the replace-font mode
        // from the snapshot's start page.
        this.readSettings.setStartPage(readSettings.getStartPage());
        applyChangedSettings(readSettings, result);

        updateAnnotation(readSettings);
        return result;
    }


    /**
     * Re-registers the annotation image only when the book id differs from the snapshot, so
     * repeated calls for the same book do not add it again.
     */
    private void updateAnnotation(ReaderParams readSettings) {
        if (!TextUtils.equals(this.readSettings.getBookId(), readSettings.getBookId())) {
            this.readSettings.setBookId(readSettings.getBookId());
            addAnnotationImage();
        }
    }

    private void addAnnotationImage() {
        if (!TextUtils.isEmpty(readSettings.getBookId())) {
            Athena.athAddImageWithKey(readSettings.getBookId(), "tb-annotation-img");
        }
    }

    /**
     * Registers each non-empty path from the diff, then replaces the snapshot list with the
     * caller's full list. When the diff is null or empty, the snapshot list is left as it was.
     */
    private void loadFontResources(ReaderParams readSettings) {
        List<String> addedFontPaths = this.readSettings.diffExtraFontPaths(readSettings);

        if (addedFontPaths != null && !addedFontPaths.isEmpty()) {
            for (String fontPath : addedFontPaths) {
                if (!TextUtils.isEmpty(fontPath)) {
                    addFont(fontPath);
                }
            }
            this.readSettings.setExtraFontPaths(readSettings.getExtraFontPaths());
        }

        addedFontPaths = this.readSettings.diffSystemFontPaths(readSettings);

        if (addedFontPaths != null && !addedFontPaths.isEmpty()) {
            for (String fontPath : addedFontPaths) {
                if (!TextUtils.isEmpty(fontPath)) {
                    addFont(fontPath);
                }
            }
            this.readSettings.setSystemFontPaths(readSettings.getSystemFontPaths());
        }
    }


    /**
     * Scroll mode sets the screen to page width by screen height. Paged mode sets page width by
     * page height, but only when both are positive. After the margins it writes the mapped
     * direction into enum option 1 and returns -6 if that is rejected; a margin failure returns
     * earlier, so the direction is not set.
     */
    private int applyPaginateMode(ReaderParams readSettings) {
        int direction = BeanConverter.mapDirection(readSettings.getPaginateMode());

        if (readSettings.isScrollMode()) {
            Athena.athSetScreen(readSettings.getPageWidth(), readSettings.getScreenHeight(), screenDpi, screenDpi);
        } else {
            if (readSettings.getPageWidth() > 0 && readSettings.getPageHeight() > 0) {
                Athena.athSetScreen(readSettings.getPageWidth(), readSettings.getPageHeight(), screenDpi, screenDpi);
            }
        }
        int result = applyMargins(readSettings);
        if (result != 0) {
            return result;
        }

        if (!Athena.athSetEnumOption(1, direction)) {
            return -6;
        }
        return 0;
    }


    /**
     * Title mode 1 maps to turn mode 0 and every other title mode to 1, so setPageTurnMode never
     * receives 2 or 3 from here.
     */
    private void applyRenderMode(ReaderParams readSettings) {
        int renderMode;
        if (readSettings.getTitleMode() == 1) {
            renderMode = 0;
        } else {
            renderMode = 1;
        }
        setPageTurnMode(renderMode);
    }


    /**
     * Groups run in a fixed order: color, header, size, left icon, font, layout. The first failure
     * sets the code and returns, leaving later groups neither applied nor stored. The color and
     * font groups store their values before checking for failure, so a failed value is not retried
     * on the next call with the same input. The size group stores only after success.
     */
    private void applyChangedSettings(ReaderParams readSettings, EngineResult result) {
        int resultCode;
        if (this.readSettings.isColorChanged(readSettings)) {
            result.setFinished(false);
            resultCode = applyBackgroundColor(readSettings);

            this.readSettings.setBgColor(readSettings.getBgColor());

            this.readSettings.setTitleColor(readSettings.getTitleColor());
            this.readSettings.setContentColor(readSettings.getContentColor());
            if (resultCode != 0) {
                result.setResultCode(resultCode);
                return;
            }
        }

        if (this.readSettings.isHeaderTextChanged(readSettings)) {
            result.setFinished(false);
            addResourceFile(1, readSettings.getHeaderText());
            this.readSettings.setHeaderText(readSettings.getHeaderText());
        }

        // The size group resends the line-height scale and zoom together, then recomputes the
        // title rule spacing, which depends on both footer size and title size.
        if (this.readSettings.isFooterSizeChanged(readSettings)
                || this.readSettings.isTitleSizeChanged(readSettings)) {
            result.setFinished(true);
            resultCode = applyLineHeightZoom(readSettings);
            if (resultCode != 0) {
                result.setResultCode(resultCode);
                return;
            }

            resultCode = applyTitleSpacing(readSettings);
            if (resultCode != 0) {
                result.setResultCode(resultCode);
                return;
            }
            this.readSettings.setFooterSize(readSettings.getFooterSize());
            this.readSettings.setTitleSize(readSettings.getTitleSize());
        }


        // Dereferences styleParam, so getPageCountFor must have run. The left-icon values are used
        // as line height and paragraph gap here regardless of the page-flip setting.
        if (this.readSettings.isLeftIconWidthChanged(readSettings)
                || this.readSettings.isLeftIconHeightChanged(readSettings)) {
            result.setFinished(true);
            this.readSettings.setLeftIconWidth(readSettings.getLeftIconWidth());
            this.readSettings.setLeftIconHeight(readSettings.getLeftIconHeight());
            styleParam.lineHeight = readSettings.getLeftIconWidth();
            styleParam.paraGap = readSettings.getLeftIconHeight();

            if (!Athena.athSetDefaultStyle(styleParam)) {
                result.setResultCode(-4);
                return;
            }
        }

        if (this.readSettings.isFontChanged(readSettings)) {
            result.setFinished(true);
            // Registers the font file and overwrites fontName and fontFamily on the caller's
            // params with the registered name, so the snapshot copies below take that name.
            resultCode = applyFontPath(readSettings);
            this.readSettings.setFontPath(readSettings.getFontPath());

            this.readSettings.setFontName(readSettings.getFontName());
            this.readSettings.setFontFamily(readSettings.getFontFamily());
            this.readSettings.setFontWeight(readSettings.getFontWeight());
            if (resultCode != 0) {
                result.setResultCode(resultCode);
                return;
            }
        }

        // Recomputes the margins, patches the title top margin, and stores all padding and margin
        // fields. It then resends both the default style and the text style, so the patched title
        // margin reaches the engine.
        if (this.readSettings.isLayoutChanged(readSettings)) {
            result.setFinished(true);
            resultCode = applyMargins(readSettings);
            if (resultCode != 0) {
                result.setResultCode(resultCode);
                return;
            }
            applyTitleMargin(readSettings);

            this.readSettings.setContentPaddingLeft(readSettings.getContentPaddingLeft());

            this.readSettings.setContentPaddingRight(readSettings.getContentPaddingRight());
            this.readSettings.setContentPaddingTop(readSettings.getContentPaddingTop());
            this.readSettings.setContentPaddingBottom(readSettings.getContentPaddingBottom());
            this.readSettings.setTopMargin(readSettings.getTopMargin());
            this.readSettings.setBottomMargin(readSettings.getBottomMargin());

            this.readSettings.setHorizontalPadding(readSettings.getHorizontalPadding());
            this.readSettings.setVerticalPadding(readSettings.getVerticalPadding());
            if (!Athena.athSetDefaultStyle(styleParam)) {
                result.setResultCode(-4);
                return;
            }

            if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
                result.setResultCode(-9);
                return;
            }
        }
        // Reached only when every changed group succeeded; an earlier failure has already returned
        // with its own code.
        result.setResultCode(0);
    }

    /**
     * Only updates textStyleParam. Callers must resend it with athSetTextDefaultStyle for the
     * change to take effect.
     */
    private void applyTitleMargin(ReaderParams readSettings) {
        //章节头部固定间距
        textStyleParam.chTitle.fixedTopMarginPx = readSettings.getParagraphStyle().getFixedTopMarginPx();
    }

    /**
     * Sends the title color and background color as the engine's default colors (-10 if rejected).
     * It then sets the chapter-heading color from the content color and resends the text style (-9
     * if rejected).
     */
    private int applyBackgroundColor(ReaderParams readSettings) {
        int bgColor = readSettings.getBgColor();
        if (!Athena.athSetDefaultColor(readSettings.getTitleColor(), bgColor)) {
            return -10;
        }

        textStyleParam.chTitle.color = readSettings.getContentColor();
        if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
            return -9;
        }
        return 0;
    }

    /**
     * An empty font name returns -2 before anything is sent. Otherwise it drops the engine
     * references for name and family, uses the name for CJK text and the family for western text,
     * with indents 2 and 0. The title font is set from the font weight value.
     */
    private int applyFontName(ReaderParams readSettings) {
        String fontName = readSettings.getFontName();
        String fontFamily = readSettings.getFontFamily();
        if (TextUtils.isEmpty(fontName)) {
            return -2;
        } else {
            Athena.athDeleteRef(fontName);
            Athena.athDeleteRef(fontFamily);
        }
        styleParam.fontCJK = fontName;
        styleParam.fontWesten = fontFamily;
        styleParam.indentCJK = 2;
        styleParam.indentWesten = 0;

        if (!Athena.athSetDefaultStyle(styleParam)) {
            return -4;
        }

        textStyleParam.chTitle.fontName = readSettings.getFontWeight();
        if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
            return -9;
        }
        return 0;
    }


    /**
     * Returns -2 if the file does not register, before params is touched. On success both name and
     * family on params become the registered name. The same name fills both replacement slots,
     * whose mode is derived from the snapshot's start page. The reference is dropped only after
     * the replacement succeeds; if the replacement is rejected it returns -2 first.
     */
    private int applyFontPath(ReaderParams readSettings) {
        String fontPath = readSettings.getFontPath();
        String fontName = Athena.athAddFont(fontPath);
        if (TextUtils.isEmpty(fontName)) {
            return -2;
        }
        readSettings.setFontName(fontName);
        readSettings.setFontFamily(fontName);
        applyFontParams(fontName, readSettings.getFontScale());

        String downloadFontPath = fontName;
        if (!Athena.athSetReplaceFonts(BeanConverter.toReplaceFontMode(this.readSettings.getStartPage()), downloadFontPath, downloadFontPath)) {
            return -2;
        }
        Athena.athDeleteRef(downloadFontPath);
        return 0;
    }

    /**
     * Bit 0x02 is set for names longer than 6 characters that start with "df" and end with " std":
     * "df std" has exactly 6 and is excluded, while "dfa std" qualifies. Bit 0x01 and the face
     * proportion are added when the scale is above 0, so "dfa std" with scale 1.2 gives optBits
     * 0x03.
     */
    private void applyFontParams(String fontName, float fontScale) {
        int optionBits = 0;
        if (fontName != null && fontName.length() > 6 && fontName.startsWith("df") && fontName.endsWith(" std")) {
            optionBits = 0x02;
        }
        DataObject.AthFontParam fontParam = new DataObject.AthFontParam();

        if (fontScale > 0) {
            optionBits = optionBits | 0x01;
            fontParam.faceProportion = fontScale;
        }
        fontParam.optBits = optionBits;
        Athena.athSetFontParams(fontName, fontParam);
    }

    /**
     * Does nothing and returns 0 until styleParam exists. Cover mode passes zero in the first and
     * third margin slots. Otherwise the first slot is left padding + horizontal padding + top
     * margin, and the third is right padding + bottom margin. Float sums are truncated by the int
     * cast, so 16 + 8.5 + 0 gives 24.
     */
    private int applyMargins(ReaderParams readSettings) {

        if (styleParam != null) {
            if (readSettings.isCoverMode()) {
                styleParam.margin = new DataObject.AthMargin(0, (int) readSettings.getContentPaddingBottom(),
                        0, (int) (readSettings.getContentPaddingTop() + readSettings.getVerticalPadding()));
            } else {
                styleParam.margin = new DataObject.AthMargin(
                        (int) (readSettings.getContentPaddingLeft() + readSettings.getHorizontalPadding() + readSettings.getTopMargin()),
                        (int) readSettings.getContentPaddingBottom(),
                        (int) (readSettings.getContentPaddingRight() + readSettings.getBottomMargin()),
                        (int) (readSettings.getContentPaddingTop() + readSettings.getVerticalPadding()));
            }

            if (!Athena.athSetDefaultStyle(styleParam)) {
                return -4;
            }
        }
        return 0;
    }


    /**
     * Sends the footer size as the line-height scale (-4 if rejected), then density with the title
     * size as zoom (-7 if rejected).
     */
    private int applyLineHeightZoom(ReaderParams readSettings) {
        if (!Athena.athSetLineHeightScale(readSettings.getFooterSize())) {
            return -4;
        }
        if (!Athena.athSetZoom(density, readSettings.getTitleSize())) {
            return -7;
        }
        return 0;
    }

    /**
     * Bottom margin takes the footer size. When the title size is positive, rule gap = footer ×
     * indent ratio / title and rule size = paragraph spacing / title. Example: footer 24, ratio 1,
     * title 2 gives gap 12, and spacing 20 gives size 10. With a title size of 0 or less, gap and
     * size keep their previous values, so there is no division by zero.
     */
    private int applyTitleSpacing(ReaderParams readSettings) {
        textStyleParam.chTitle.bottomMargin = readSettings.getFooterSize();
        if (readSettings.getTitleSize() > 0) {
            textStyleParam.chTitle.hrGap = readSettings.getFooterSize() * readSettings.getParagraphStyle().getIndentRatio() / readSettings.getTitleSize();
        }
        if (readSettings.getTitleSize() > 0) {
            textStyleParam.chTitle.hrSize = readSettings.getParagraphStyle().getParagraphSpacing() / readSettings.getTitleSize();
        }
        if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
            return -9;
        }
        return 0;
    }

    /**
     * 没有打开的书籍时销毁engine
     */
    @Override
    public void destroy() {
        // With any book still registered this does nothing, so it has to be called again after
        // releaseCache has removed the last handle.
        if (openBookIds.isEmpty()) {
            releaseEngine();
        }
    }

    /**
     * 设置引擎的滚动方向选项
     *
     * @param mode 模式
     * @return 是否成功
     */
    public boolean setPageTurnMode(int mode) {
        // Values 1 to 3 are passed through unchanged to enum option 7. Any other value, including
        // negatives, becomes 0.
        switch (mode) {
            case 1:
                return Athena.athSetEnumOption(7, 1);
            case 2:
                return Athena.athSetEnumOption(7, 2);
            case 3:
                return Athena.athSetEnumOption(7, 3);
            default:
                return Athena.athSetEnumOption(7, 0);
        }
    }


    /**
     * 注册字体
     *
     * @param fontFilePath 字体文件地址
     * @return 字体名称
     */
    public String addFont(String fontFilePath) {
        // Returns the engine's name for the registered font. Callers treat an empty result as a
        // failed registration.
        return Athena.athAddFont(fontFilePath);
    }

    /**
     * 打开本地书籍文件，进行解析
     */
    @Override
    public long openBookFile(String bookFilePath, CipherParams params) throws LocalBookOpenException {
        // openLocalBookRaw throws before registerBook, so a failed open is never added to
        // openBookIds.
        long bookHandle = openLocalBookRaw(bookFilePath, params);
        registerBook(bookHandle);
        return bookHandle;
    }

    private void registerBook(long bookId) {
        if (!openBookIds.contains(bookId)) {
            openBookIds.add(bookId);
        }
    }

    private void unregisterBook(long bookId) {
        openBookIds.remove(bookId);
    }


    /**
     * 更新书籍的解密参数
     */
    @Override
    public boolean addBookmark(ChapterCache cache, CipherParams params) {
        // A null params sends a null key to the engine instead of returning early; removeBookmark
        // instead returns false for null params.
        DataObject.AthDecryptKey decryptKey = null;
        if (params != null) {
            decryptKey = new DataObject.AthDecryptKey(params.method, params.key, params.ex);
        }
        return Athena.athUpdateDecryptKey(cache.getBookHandle(), decryptKey);
    }

    /**
     * 打开一本本地书籍
     *
     * @param filePath  本地书籍路径
     * @param keyParams 解密参数，可为空
     * @return 书籍句柄
     */
    private long openLocalBookRaw(String filePath, CipherParams keyParams)
            throws LocalBookOpenException {
        DataObject.AthDecryptKey decryptKey = null;
        if (keyParams != null) {
            decryptKey = new DataObject.AthDecryptKey(keyParams.method, keyParams.key, keyParams.ex);
        }
        if (funcCtrl == null) {
            funcCtrl = new DataObject.AthFuncCtrl();
        }
        // The shared funcCtrl is reused; updateData must follow the native call so that errorCode
        // reflects this open rather than an earlier one.
        long bookHandle = Athena.athOpenLocalBook(filePath, decryptKey, null, funcCtrl);
        funcCtrl.updateData();
        // Only codes -7 to -4 become exceptions. Any other code, including other negative values,
        // lets the handle be returned as is.
        switch (funcCtrl.errorCode) {
            case -7:
                throw new BookEmptyException();
            case -6: {
                throw new ReadParserException();
            }

            case -5:
                throw new NotSupportedFormatException();

            case -4:
                throw new LocalFileNotFoundException();
        }
        return bookHandle;
    }


    /**
     * 打开缓存的书籍
     *
     * @return 书籍句柄
     */
    @Override
    public long getCharOffset(String charPosition, int payload, int format) {
        // The format is mapped to the engine's book type before opening. No error code is checked,
        // and whatever handle comes back is registered.
        int bookType = BeanConverter.toNativeBookFormat(format);
        long bookHandle = Athena.athOpenCachedBook(bookType, charPosition, payload, null);
        registerBook(bookHandle);
        return bookHandle;
    }


    /**
     * 关闭书籍
     */
    @Override
    public void releaseCache(long handle) {
        // Enum option 6 is set to 1 only for the duration of the close and reset to 0 afterwards.
        // The handle is then removed so that destroy can release the engine.
        Athena.athSetEnumOption(6, 1);
        Athena.athCloseBook(handle);
        Athena.athSetEnumOption(6, 0);
        unregisterBook(handle);
    }


    /**
     * funcCtrl gets command 2 before the native engine is destroyed. The holder is cleared
     * afterwards, so the next getInstance builds a new AthenaEngine.
     */
    private void releaseEngine() {
        if (funcCtrl != null) {
            funcCtrl.setCmd(2);
        }
        Athena.athDestroyEngine();
        holder.clear();
    }

    /**
     * 从文件添加资源
     *
     * @param type     资源类型
     * @param filePath 文件路径
     */
    public void addResourceFile(int type, String filePath) {
        // Returns silently for an empty path or a missing file. The resource is registered from a
        // local path (srcType 0), and success or failure is only logged in debug builds.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        DataObject.AthResParam resParam = new DataObject.AthResParam();
        resParam.resType = BeanConverter.mapPlayState(type);
        resParam.srcType = 0;
        resParam.localPath = filePath;
        if (Athena.athAddRes(resParam)) {
            if (SdkConfig2.DEBUG) {
                SdkUtils.log(filePath + "load success");
            }

        } else {
            if (SdkConfig2.DEBUG) {
                SdkUtils.log(filePath + "load failed");
            }
        }
    }

    /**
     * 从内存数据添加资源
     */
    @Override
    public void setCacheBytes(int resourceType, byte[] data) {
        // Same as addResourceFile but registers in-memory bytes (srcType 1). Null data is ignored,
        // and the outcome is only logged in debug builds.
        if (data == null)
            return;
        DataObject.AthResParam resParam = new DataObject.AthResParam();
        resParam.resType = BeanConverter.mapPlayState(resourceType);
        resParam.srcType = 1;
        resParam.data = data;
        if (Athena.athAddRes(resParam)) {
            if (SdkConfig2.DEBUG) {
                SdkUtils.log("load success");
            }
        } else {
            if (SdkConfig2.DEBUG) {
                SdkUtils.log("load failed");
            }
        }
    }


    @Override
    public int openBook(ChapterCache cache) throws LocalBookOpenException {
        // Chapters are generated only when the engine reports zero. Generation errors are raised
        // as the same exceptions used when opening.
        long bookHandle = cache.getBookHandle();
        int chapterCount = Athena.athGetChapterCount(bookHandle);

        if (chapterCount == 0) {
            chapterCount = generateChapters(bookHandle);
        }
        return chapterCount;
    }

    private int generateChapters(long bookHandle) throws LocalBookOpenException {
        if (funcCtrl == null) {
            funcCtrl = new DataObject.AthFuncCtrl();
        }

        // -1 is passed as the chapter argument. errorCode is read after updateData and mapped
        // exactly as in openLocalBookRaw.
        int chapterCount = Athena.athGenerateChapters(bookHandle, -1, funcCtrl);
        funcCtrl.updateData();

        switch (funcCtrl.errorCode) {
            case -7:
                throw new BookEmptyException();
            case -6:
                throw new ReadParserException();
            case -5:
                throw new NotSupportedFormatException();
            case -4:
                throw new LocalFileNotFoundException();
        }
        return chapterCount;
    }


    /**
     * 获取书籍目录
     *
     * @return 目录列表
     */
    @Override
    public List<CatalogInfo> getTocList(ChapterCache cache, int payload) {
        // Entries that convert to null are skipped. An entry with a negative chapter index takes
        // the index of the previous kept entry, or 0 if it is first. Example: indices 3, -1, 5
        // become 3, 3, 5. A null or empty native list gives an empty result.
        ArrayList<DataObject.AthToc> tocContainer = Athena.athGetToc(cache.getBookHandle());
        List<CatalogInfo> catalogList = new ArrayList<>();
        if (tocContainer != null && !tocContainer.isEmpty()) {
            for (DataObject.AthToc athToc : tocContainer) {
                CatalogInfo catalog = BeanConverter.convertToc(athToc, payload);
                if (catalog == null) {
                    continue;
                }
                if (catalog.getChapterIndex() < 0) {
                    int index = catalogList.size();
                    if (index > 0) {
                        catalog.setChapterIndex(catalogList.get(index - 1).getChapterIndex());
                    } else {
                        catalog.setChapterIndex(0);
                    }
                }
                catalogList.add(catalog);
            }
        }
        return catalogList;
    }

    @Override
    public String getChapterText(ChapterCache cache, int chapterIndex, int start, int end) {
        // end selects the mode and start is the page index. With 2, the text stored in the type-2
        // bookmark at the current scroll is returned. With 1, the text of every sentence inside
        // the visible page rectangle is concatenated. Any other value, or an empty result, returns
        // "".
        if (end == 2) {
            DataObject.AthBookmark bookmark = Athena.athGetBookmark(cache.getBookHandle(), chapterIndex,
                    effectivePageIndex(start),
                    cache.getCurrentScrollY(), end);
            if (bookmark != null && !TextUtils.isEmpty(bookmark.data)) {
                return bookmark.data;
            }
        } else if (end == 1) {
            List<DataObject.AthSentenceStruct> list = selectSentencesByRect(cache, chapterIndex,
                    start, cache.getCurrentScrollY());
            if (list != null && list.size() > 0) {
                StringBuilder string = new StringBuilder();
                for (DataObject.AthSentenceStruct item : list) {
                    string.append(item.data);
                }
                return string.toString();
            }
        }
        return "";
    }


    /**
     * 获取指定分页的文字长度
     *
     * @param chapterIndex     章节索引号
     * @param chapterPageIndex 章节内部分页号
     * @return 字符数，无效时为0
     */
    @Override
    public int getPageCount(ChapterCache cache, int chapterIndex, int chapterPageIndex) {
        // Offsets are inclusive, so start 100 and end 149 give 50 characters. A null page info or
        // any negative offset gives 0.
        DataObject.AthPageInfo pageInfo = Athena.athGetPageInfo(cache.getBookHandle(), chapterIndex,
                effectivePageIndex(chapterPageIndex),
                cache.getPageTop(), cache.getPageBottom());
        if (pageInfo == null || pageInfo.txtStartOffset < 0 || pageInfo.txtEndOffset < 0) {
            return 0;
        }
        return pageInfo.txtEndOffset - pageInfo.txtStartOffset + 1;
    }

    /**
     * 获取页面上所有的句子
     *
     * @param chapterIndex     章节索引号
     * @param chapterPageIndex 章节内部分页号
     * @return 句子集合
     */
    @Override
    public List<SentenceInfo> getSentenceRects(ChapterCache cache, int chapterIndex, int chapterPageIndex) {
        return BeanConverter.convertSentences(selectSentencesByRect(cache, chapterIndex, chapterPageIndex,
                cache.getCurrentScrollY()));
    }

    /**
     * The query rectangle spans the full page width and one page height from top. Example: top 300
     * with a page height of 1000 covers y 300 to 1300. In scroll mode the page index is forced to
     * 0.
     */
    private List<DataObject.AthSentenceStruct> selectSentencesByRect(ChapterCache cache,
                                                                     int chapterIndex, int chapterPageIndex, int top) {
        DataObject.AthRectArea areaRect = new DataObject.AthRectArea(0, top,
                readSettings.getPageWidth(), top + readSettings.getPageHeight());
        return Athena.athGetSelectedSentencesByRect(cache.getBookHandle(), chapterIndex,
                effectivePageIndex(chapterPageIndex), areaRect);
    }

    /**
     * 获取分页开始位置的书签
     */
    @Override
    public Bookmark getBookmarkAt(ChapterCache cache, int chapterIndex, int chapterPageIndex) {
        Log.e("first_page", "getBookmark " + chapterPageIndex);
        // Bookmark type 0 is requested for the page start at the current scroll position.
        DataObject.AthBookmark srcBookmark = Athena.athGetBookmark(cache.getBookHandle(), chapterIndex,
                effectivePageIndex(chapterPageIndex), cache.getCurrentScrollY(), 0);
        Bookmark bookmark = new Bookmark();
        if (srcBookmark != null) {
            bookmark.setChapterIndex(srcBookmark.context);
            bookmark.setOffset(srcBookmark.position);
            bookmark.setType(srcBookmark.bmType);
        } else {
            bookmark.setChapterIndex(chapterIndex);
        }
        return bookmark;
    }

    /**
     * In scroll mode every chapter is addressed as page 0, and the vertical position is carried by
     * the scroll value the callers pass.
     */
    private int effectivePageIndex(int pageIndex) {
        return readSettings.isScrollMode() ? 0 : pageIndex;
    }

    /**
     * 根据书签位置计算页面位置
     *
     * @param charOffset 章节内部字符偏移
     */
    @Override
    public PositionInfo getPointAt(ChapterCache cache, int chapterIndex,
                                   int chapterPageIndex, int charOffset) {

        DataObject.AthBookmark bookmark = new DataObject.AthBookmark(chapterPageIndex,
                chapterIndex, charOffset, "");
        // Paginate modes 0 and 3 resolve to a page index. Mode 1 resolves to a line, converted
        // using the screen height. Any other mode returns position 0 without asking the engine.
        int paginateMode = readSettings.getPaginateMode();
        if (0 == paginateMode) {
            int pageIndex = Athena.athGetChapterPageByBookmark(cache.getBookHandle(), bookmark);
            return new PositionInfo(pageIndex);
        } else if (3 == paginateMode) {
            int pageIndex = Athena.athGetChapterPageByBookmark(cache.getBookHandle(), bookmark);
            return new PositionInfo(pageIndex);
        } else if (1 == paginateMode) {
            DataObject.AthLine line = Athena.athGetLineByBookmark(cache.getBookHandle(), bookmark);
            return BeanConverter.computeLinePosition(line, readSettings.getScreenHeight());
        } else {
            return new PositionInfo(0);
        }
    }


    /**
     * 渲染指定分页到bitmap
     *
     * @param chapterIndex     章节索引号
     * @param chapterPageIndex 章节内部分页号
     * @param bitmap           指定bitmap
     */
    @Override
    public void renderPage(ChapterCache cache, Bitmap bitmap,
                           int chapterIndex, int chapterPageIndex) {

        // Builds fresh render options on each call, so the selection bit from applyOptionFlags is
        // not included. Title mode 1 uses bit 4; any other mode uses 0x14, which is bit 0x10 plus
        // bit 4.
        DataObject.AthRenderEx athRenderEx = new DataObject.AthRenderEx();

        if (readSettings.getTitleMode() == 1) {
            athRenderEx.renderOptions |= 4;
        } else {
            athRenderEx.renderOptions |= 0x14;
        }

        Athena.athRenderPage(cache.getBookHandle(), chapterIndex, chapterPageIndex,
                bitmap, null, athRenderEx, null);
    }

    @Override
    public void updateBitmap(ChapterCache cache, Bitmap bitmap, int chapterIndex, int chapterPageIndex) {
        // Unlike renderPage, this reuses the shared renderExPlain, so the selection bit applies
        // here when it has been set.
        Athena.athRenderPage(cache.getBookHandle(), chapterIndex, chapterPageIndex,
                bitmap, null, renderExPlain, null);
    }

    /**
     * 分页章节
     */
    @Override
    public ChapterInfo getChapterInfo(ChapterCache cache, ChapterRequest request) {
        // Cached content is converted and paginated directly; otherwise the engine paginates from
        // the book. A negative result returns null instead of chapter info.
        int chapterIndex = request.getChapterIndex();
        boolean hasCache = request.hasContent();
        int result;
        if (hasCache) {
            final DataObject.AthCachedChapter cachedChapter = BeanConverter.buildCachedChapter(request.getContent());
            result = Athena.athPaginateCachedChapter(cache.getBookHandle(),
                    chapterIndex, cachedChapter, null);
        } else {
            result = Athena.athPaginateChapter(cache.getBookHandle(), chapterIndex, null);

        }
        if (result < 0) {
            return null;
        }

        return getChapterAt(cache, chapterIndex);
    }

    @Override
    public ChapterInfo getChapterDetail(ChapterCache cache, int chapterIndex) {
        // The repagination result is not checked, and chapter info is read back either way.
        Athena.athRepaginateChapter(cache.getBookHandle(), chapterIndex, null, null);
        return getChapterAt(cache, chapterIndex);
    }

    @Override
    public ChapterInfo getChapterAt(ChapterCache cache, int chapterIndex) {
        // Converts the engine's chapter info, then replaces the page count when in scroll mode.
        DataObject.AthChapterInfo paginateChapterInfo = Athena.athGetChapterInfo(cache.getBookHandle(), chapterIndex);
        ChapterInfo chapterInfo = BeanConverter.convertChapterInfo(paginateChapterInfo);
        fillPageCount(cache, chapterIndex, chapterInfo);
        return chapterInfo;
    }


    /**
     * Applies only in scroll mode, and only when options is set and the screen height is positive;
     * otherwise the converted count is kept. The count is the chapter's column height divided by
     * the screen height, rounded up. Example: 4500 / 1920 = 2.34, which gives 3. The division is
     * floating point because pageSizeCol is a float.
     */
    private void fillPageCount(ChapterCache cache, int chapterIndex, ChapterInfo chapterInfo) {
        if (!readSettings.isScrollMode()) {
            return;
        }

        DataObject.AthPaginateRetInfo info = Athena.athGetPaginateRetInfo(cache.getBookHandle(), chapterIndex, 0);
        if (info != null) {
            float pageSizeCol = info.pageSizeCol;
            if (chapterInfo != null && options != null) {
                int screenHeight = readSettings.getScreenHeight();
                if (screenHeight > 0) {
                    chapterInfo.setPageCount((int) Math.ceil(pageSizeCol / screenHeight));
                }
            }
        }
    }

    @Override
    public void clearAppendPage(ChapterCache cache, int chapterIndex) {
        Athena.athDepaginateChapter(cache.getBookHandle(), chapterIndex);
    }

    /**
     * 获取点击位置上的对象
     *
     * @param chapterIndex     章节索引号
     * @param chapterPageIndex 章节内部分页号
     * @param x                点击坐标
     * @param y                点击坐标
     */
    @Override
    public PageContent getObjectAt(ChapterCache cache, int chapterIndex,
                                   int chapterPageIndex, float x, float y) {
        // The y coordinate is converted into a chapter, page and scroll offset, which may fall in
        // a different chapter from the one requested. x is only truncated to int and passed
        // through.
        BeanConverter.PagePosition pagePostion = BeanConverter.computePagePosition(
                readSettings, cache, chapterIndex, chapterPageIndex, (int) y);
        DataObject.AthObject object = Athena.athGetObjectInfoByPos(cache.getBookHandle(),
                pagePostion.chapterIndex, pagePostion.pageIndex, 0,
                (int) x, pagePostion.scroll);
        return BeanConverter.buildObject(readSettings, cache, pagePostion, object);
    }

    @Override
    public List<PageContent.ResourceInfo> getObjectsAt(ChapterCache cache, int chapterIndex, int pageIndex) {
        // Only objects of type 3 that convert successfully are returned. A null native list gives
        // an empty list.
        final List<DataObject.AthObject> objectPointer =
                Athena.athGetObjectsInfo(cache.getBookHandle(), chapterIndex, pageIndex, 0);
        final List<PageContent.ResourceInfo> result = new ArrayList<>();
        if (objectPointer == null) {
            return result;
        }
        for (DataObject.AthObject athObject : objectPointer) {
            if (athObject != null && athObject.objectType == 3) {
                PageContent.ResourceInfo resourceInfo = BeanConverter.convertObject(cache, athObject);
                if (resourceInfo != null) {
                    result.add(resourceInfo);
                }
            }
        }
        return result;
    }


    /**
     * 保存在线书章节缓存到本地
     *
     * @param chapterInfo 章节
     * @return true成功，false失败
     */
    @Override
    public boolean saveSnapshot(ChapterCache cache, OnlineInfo chapterInfo) {
        return Athena.athSaveCachedOnlineFile(cache.getBookHandle(), chapterInfo.getInnerPath(), chapterInfo.getLocalPath());
    }


    /**
     * 根据章节URI找到对应的章节索引
     *
     * @param url 章节URI
     * @return 章节索引号
     */
    @Override
    public int findChapterIndex(ChapterCache cache, String url) {
        return Athena.athGetChapterByURI(cache.getBookHandle(), url);
    }


    /**
     * 根据章节URI找到对应的位置
     *
     * @param url 章节URI
     */
    @Override
    public PositionInfo getTextPosition(ChapterCache cache, String url) {
        // Uses the same dispatch as getPointAt, but looks the target up by URI instead of by
        // bookmark.
        int paginateMode = readSettings.getPaginateMode();
        if (0 == paginateMode) {
            int pageIndex = Athena.athGetChapterPageByURI(cache.getBookHandle(), url);
            return new PositionInfo(pageIndex);
        } else if (3 == paginateMode) {
            int pageIndex = Athena.athGetChapterPageByURI(cache.getBookHandle(), url);
            return new PositionInfo(pageIndex);
        } else if (1 == paginateMode) {
            DataObject.AthLine line = Athena.athGetLineByURL(cache.getBookHandle(), url);
            return BeanConverter.computeLinePosition(line, readSettings.getScreenHeight());
        } else {
            return new PositionInfo(0);
        }
    }

    /**
     * 书籍打开后设置版权页信息和排版选项
     */
    @Override
    public void closeBook(ChapterCache cache) {
        if (options == null) {
            return;
        }
        BookMetadata cache2 = options.getDefaultTheme();
        if (cache2 != null) {
            setCopyRightInfo(cache, cache2);
        }

        // The per-line character limit depends on whether bit 0 of the book's metadata options is
        // set.
        int maxCharsPerLine = options.getMaxCharsPerLine(hasMetaFlag(cache));
        Athena.athPostOpenEPubInitLayoutOptions(cache.getBookHandle(), maxCharsPerLine);
    }

    @Override
    public boolean updateBookField(ChapterCache cache, String libFilePath, String appKey) {

        return Athena.athExportObjectRawData(cache.getBookHandle(), libFilePath, appKey);
    }

    @Override
    public boolean removeBookmark(ChapterCache cache, CipherParams params) {
        // Returns false without calling the engine when params or cache is null.
        if (params == null || cache == null) {
            return false;
        }
        DataObject.AthDecryptKey decryptKey = new DataObject.AthDecryptKey(params.method, params.key, params.ex);
        return Athena.athUpdateDecryptKey(cache.getBookHandle(), decryptKey);
    }

    @Override
    public void setAppendElements(ChapterCache cache, int chapterIndex, List<PageInfo> pageInfoList) {
        // A null list is ignored; otherwise the page infos are converted and appended to the
        // chapter.
        if (pageInfoList == null) {
            return;
        }
        ArrayList<DataObject.AthObjAppendEle> athObjects = BeanConverter.toAppendElements(chapterIndex, pageInfoList);
        Athena.athAppendElement(cache.getBookHandle(), chapterIndex, athObjects);
    }

    @Override
    public void clearAppendElements(ChapterCache cache, int chapterIndex) {
        Athena.athClearAppendElement(cache.getBookHandle(), chapterIndex);
    }

    @Override
    public TextInfo getAppendPage(ChapterCache cache, int chapterIndex, String position) {
        final DataObject.AthAppendPageInfo appendPageInfo =
                Athena.athGetAppendPage(cache.getBookHandle(), chapterIndex, position);
        return BeanConverter.convertAppendPage(appendPageInfo);
    }

    @Override
    public List<PageInfo> getAppendElements(ChapterCache cache, int chapterIndex, int pageIndex) {
        // Only objects of type 9 that convert successfully are returned. A null native list gives
        // an empty list.
        final List<DataObject.AthObject> objectPointer =
                Athena.athGetObjectsInfo(cache.getBookHandle(), chapterIndex, pageIndex, 0);
        final List<PageInfo> result = new ArrayList<>();
        if (objectPointer == null) {
            return result;
        }
        for (DataObject.AthObject athObject : objectPointer) {
            if (athObject != null && athObject.objectType == 9) {
                PageInfo appendElement = BeanConverter.convertAppendObject(athObject);
                if (appendElement != null) {
                    result.add(appendElement);
                }
            }
        }

        return result;
    }

    @Override
    public List<TextRegion> getHighlights(ChapterCache cache, int chapterIndex, int pageIndex) {
        // A null native list returns null here, unlike the empty lists from the other object
        // queries. Only type-10 objects are kept, and their bounds are null when they have no
        // rectangle.
        List<DataObject.AthObject> objects = Athena.athGetObjectsInfo(cache.getBookHandle(), chapterIndex, pageIndex, 0);
        if (objects == null) {
            return null;
        }
        List<TextRegion> highlightList = new ArrayList<>();
        for (DataObject.AthObject object : objects) {
            if (object != null && object.objectType == 10) {
                TextRegion highlight = new TextRegion();
                highlight.setTextId(object.customId);
                DataObject.AthRectArea rect = object.areaRect;
                highlight.setBounds(rect != null ? new Rect(rect.startX, rect.startY, rect.endX, rect.endY) : null);
                highlightList.add(highlight);
            }
        }
        return highlightList;
    }

    @Override
    public void setNightMode(boolean night) {
        // Each call overwrites the previous debug flag, so passing false resets it to 0.
        long flag = 0;
        if (night) {
            flag = 3;
        }
        Athena.athSetRenderDebug(flag);
    }

    @Override
    public void addAppendElement(ChapterCache cache, int chapterIndex, PageInfo appendElement) {
        // Returns without calling the engine when there is no decorator or it has no text
        // decorators.
        if (appendElement == null) {
            return;
        }
        DataObject.AthObjContentDecorater decorator = appendElement.getContentDecorator();
        if (decorator == null) {
            return;
        }
        List<DataObject.AthTextObjectDecorater> textList = decorator.textList;
        if (textList == null || textList.isEmpty()) {
            return;
        }
        Athena.athAppendTextDecorater(cache.getBookHandle(), chapterIndex, decorator);
    }

    @Override
    public void clearHighlights(ChapterCache cache, int chapterIndex) {
        Athena.athDecorateAllText(cache.getBookHandle(), chapterIndex);
    }

    /**
     * A null metadata result counts as the flag being unset.
     */
    private boolean hasMetaFlag(ChapterCache cache) {
        DataObject.AthBookMetaData metaData = Athena.athGetMetaData(cache.getBookHandle());
        return metaData != null && ((metaData.metaOptions & 1) == 1);
    }

    private void setCopyRightInfo(ChapterCache cache, BookMetadata params) {
        final DataObject.AthBookCopyRightPageInfo copyRightPageInfo = new DataObject.AthBookCopyRightPageInfo();
        copyRightPageInfo.title = params.getTitle();
        copyRightPageInfo.author = params.getAuthor();
        copyRightPageInfo.publisher = params.getPublisher();
        copyRightPageInfo.translator = params.getTranslator();
        copyRightPageInfo.pubTime = params.getPubTime();
        copyRightPageInfo.isbn = params.getIsbn();
        copyRightPageInfo.copyRightNotice = params.getCopyRightNotice();
        copyRightPageInfo.copyrightOwner = params.getExtra();
        Athena.athPostOpenEPubSetReplaceCopyRightBeforeInitLayoutOptions(cache.getBookHandle(), copyRightPageInfo);
    }

}
