/*
 * Translates between the SDK's bean classes and the Athena native engine's data objects in both
 * directions, using only static, stateless methods. Engine results such as table-of-contents
 * entries, chapter info, sentence rectangles and page objects become beans. Reader settings,
 * cached chapter text and appended elements become engine structures. In scroll mode,
 * computePagePosition derives a PagePosition whose baseOffset applyBaseOffset later adds to y
 * coordinates; buildObject passes it on to its image and text parts. Small switch helpers map SDK
 * integer codes to engine codes and send unknown values to a fixed default.
 */
package com.bravadex.android.readsdk.engine;

import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.bean.CatalogInfo;
import com.bravadex.android.readsdk.bean.ChapterContent;
import com.bravadex.android.readsdk.bean.ChapterInfo;
import com.bravadex.android.readsdk.bean.OnlineInfo;
import com.bravadex.android.readsdk.bean.PageContent;
import com.bravadex.android.readsdk.bean.PageInfo;
import com.bravadex.android.readsdk.bean.PositionInfo;
import com.bravadex.android.readsdk.bean.RelatedPage;
import com.bravadex.android.readsdk.bean.SentenceInfo;
import com.bravadex.android.readsdk.bean.TextInfo;
import com.bravadex.android.readsdk.controller.ChapterCache;
import com.bravadex.android.readsdk.extension.mark.Mark;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.athena.DataObject.AthAppendPage;
import com.bravadex.athena.DataObject.AthBookFormatEnum;
import com.bravadex.athena.DataObject.AthCachedChapterData;
import com.bravadex.athena.DataObject.AthChapterInfo;
import com.bravadex.athena.DataObject.AthLine;
import com.bravadex.athena.DataObject.AthObjAppendEle;
import com.bravadex.athena.DataObject.AthObjImage;
import com.bravadex.athena.DataObject.AthObject;
import com.bravadex.athena.DataObject.AthOnlineInfo;
import com.bravadex.athena.DataObject.AthOnlineRelatedPage;
import com.bravadex.athena.DataObject.AthRectArea;
import com.bravadex.athena.DataObject.AthReplaceFontModeEnum;
import com.bravadex.athena.DataObject.AthSentenceStruct;
import com.bravadex.athena.DataObject.AthTextHeaderStyle;
import com.bravadex.athena.DataObject.AthTextStyleParam;
import com.bravadex.athena.DataObject.AthToc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class BeanConverter {

    /**
     * Maps SDK format codes to the engine's native int: 0 gives TEXT and 2 gives HTML, while 1 or
     * any other value gives TXT_WITH_HTML_TAGS.
     */
    static int toNativeBookFormat(int format) {
        AthBookFormatEnum nativeFormat = AthBookFormatEnum.TXT_WITH_HTML_TAGS;
        switch (format) {
            case 1:
                nativeFormat = AthBookFormatEnum.TXT_WITH_HTML_TAGS;
                break;
            case 2:
                nativeFormat = AthBookFormatEnum.HTML;
                break;
            case 0:
                nativeFormat = AthBookFormatEnum.TEXT;
                break;
            default:
                break;
        }

        return nativeFormat.nativeInt;
    }

    /**
     * Returns null when the entry is null or names a chapter at or beyond chapterTotal; with 10
     * chapters, for example, an entry for chapter 10 is dropped.
     */
    static CatalogInfo convertToc(final AthToc toc, int chapterTotal) {
        CatalogInfo catalog = null;
        if (toc != null && toc.chapter < chapterTotal) {
            catalog = new CatalogInfo();
            catalog.setChapterIndex(toc.chapter);
            catalog.setTitle(toc.title);
            catalog.setUri(toc.uri);
            catalog.setLevel(toc.level);
            catalog.setFlags(toc.opts);
        }
        return catalog;
    }

    /**
     * Copies the paragraph style's values field by field into a new chapter-title header style set
     * as chTitle; no other part of the returned parameter is touched.
     */
    static AthTextStyleParam buildTextStyleParam(ReaderParams.ParagraphStyle paragraphStyle) {
        final AthTextStyleParam textStyleParam = new AthTextStyleParam();
        AthTextHeaderStyle titleHeaderStyle = new AthTextHeaderStyle();
        textStyleParam.chTitle = titleHeaderStyle;
        titleHeaderStyle.size = paragraphStyle.getLineSpacing();
        titleHeaderStyle.styleOpt = paragraphStyle.getTextStyle();

        titleHeaderStyle.preIconKey = paragraphStyle.getPreIconKey();
        titleHeaderStyle.preIconHeight = paragraphStyle.getPreIconHeight();
        titleHeaderStyle.preIconRightMargin = paragraphStyle.getPreIconRightMargin();
        titleHeaderStyle.fixedTopMarginPx = paragraphStyle.getFixedTopMarginPx();
        return textStyleParam;
    }

    /**
     * A null engine chapter gives null, so callers must check the result.
     */
    static ChapterInfo convertChapterInfo(AthChapterInfo athChapterInfo) {
        if (athChapterInfo == null) {
            return null;
        }
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterIndex(athChapterInfo.index);
        chapterInfo.setPageCount(athChapterInfo.pageCount);
        chapterInfo.setTitle(athChapterInfo.name);
        chapterInfo.setHeaderDisplayName(athChapterInfo.headerDisplayName);
        chapterInfo.setStartProgress(athChapterInfo.startProgress);
        chapterInfo.setEndProgress(athChapterInfo.endProgress);
        chapterInfo.setUri(athChapterInfo.uri);
        chapterInfo.setFlags(athChapterInfo.opts);
        if (athChapterInfo.onlineInfo != null) {
            chapterInfo.setOnlineInfo(convertOnlineInfo(athChapterInfo.index, athChapterInfo.onlineInfo));
        }
        // Null entries in the referenced online-info array are skipped, so the bean list can be
        // shorter than the array; every kept entry is stamped with this chapter's index.
        if (athChapterInfo.refsOnlineInfo != null) {
            ArrayList<OnlineInfo> nestedOnlineInfos = new ArrayList<>();
            for (AthOnlineInfo info : athChapterInfo.refsOnlineInfo) {
                if (info != null) {
                    nestedOnlineInfos.add(convertOnlineInfo(athChapterInfo.index, info));
                }
            }

            chapterInfo.setRefsOnlineInfo(nestedOnlineInfos);
        }
        chapterInfo.setInnerBgColor(athChapterInfo.innerBGColor);
        chapterInfo.setInnerFrontColor(athChapterInfo.innerFrontColor);

        // The primitive page array is boxed into a new list, but a missing array stays null rather
        // than becoming an empty list, so callers can tell the two apart.
        int[] savedFsPages = athChapterInfo.fsPages;
        if (savedFsPages != null) {
            List<Integer> fsPages = new ArrayList<>();
            for (int fsPage : savedFsPages) {
                fsPages.add(fsPage);
            }
            chapterInfo.setFsPages(fsPages);
        } else {
            chapterInfo.setFsPages(null);
        }
        return chapterInfo;
    }

    /**
     * Related pages keep only their page index and y offset, and null entries are skipped; a null
     * relatedPages array leaves the bean's list unset.
     */
    private static OnlineInfo convertOnlineInfo(int chapterIndex, AthOnlineInfo onlineInfo) {
        OnlineInfo onlineInfoBean = new OnlineInfo();
        onlineInfoBean.setChapterIndex(chapterIndex);
        onlineInfoBean.setLocalPath(onlineInfo.localPath);
        onlineInfoBean.setOnlineUrl(onlineInfo.onlineUrl);
        onlineInfoBean.setFlags(onlineInfo.optBits);
        onlineInfoBean.setByteSize(onlineInfo.byteSize);
        onlineInfoBean.setInnerPath(onlineInfo.innerPath);
        if (onlineInfo.relatedPages != null) {
            ArrayList<RelatedPage> onlineRelatedPages = new ArrayList<>();
            for (AthOnlineRelatedPage relatedPage : onlineInfo.relatedPages) {
                if (relatedPage != null) {
                    RelatedPage pageInfoBean = new RelatedPage();
                    pageInfoBean.setPageIndex(relatedPage.pageIndex);
                    pageInfoBean.setYOffset(relatedPage.yOffset);
                    onlineRelatedPages.add(pageInfoBean);
                }
            }
            onlineInfoBean.setRelatedPages(onlineRelatedPages);
        }
        return onlineInfoBean;
    }

    /**
     * Always returns a list, which is empty for null or empty input. Sentences without line
     * rectangles are left out, and each rectangle's start corner becomes a Rect's left/top and its
     * end corner right/bottom.
     */
    public static List<SentenceInfo> convertSentences(List<AthSentenceStruct> lineArray) {
        List<SentenceInfo> sentenceInfos = new ArrayList<>();
        if (lineArray == null || lineArray.size() == 0) {
            return sentenceInfos;
        }
        for (AthSentenceStruct struct : lineArray) {
            if (struct.lineRects == null || struct.lineRects.size() == 0) {
                continue;
            }
            List<Rect> lines = new ArrayList<>();
            for (AthRectArea rectArea : struct.lineRects) {
                lines.add(new Rect(rectArea.startX, rectArea.startY, rectArea.endX, rectArea.endY));
            }

            sentenceInfos.add(new SentenceInfo(struct.data, lines));
        }
        return sentenceInfos;
    }

    /**
     * Builds only the image part, with no reader params, so its bounds stay in the engine's own
     * coordinates with no scroll offset.
     */
    public static PageContent.ResourceInfo convertObject(ChapterCache chapterCache, final AthObject object) {
        if (object == null) {
            return null;
        }
        return buildImageObject(chapterCache, object, false, null, null);
    }

    /**
     * Yields an entry only when the object has both append data and an area; the append id becomes
     * the text and the area becomes the bounds.
     */
    public static PageInfo convertAppendObject(AthObject obj) {
        if (obj.append != null && obj.areaRect != null) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setText(obj.append.id);
            Rect rect = new Rect();
            rect.left = obj.areaRect.startX;
            rect.right = obj.areaRect.endX;
            rect.top = obj.areaRect.startY;
            rect.bottom = obj.areaRect.endY;
            pageInfo.setBounds(rect);
            return pageInfo;
        }
        return null;
    }


    /**
     * Each of the three parts is null when the object lacks that kind of content, so one
     * PageContent may hold an image, a text label, a custom holder, or any mix. The reader params
     * and position shift image and text y coordinates in scroll mode.
     */
    public static PageContent buildObject(ReaderParams readerParams, ChapterCache chapterCache, PagePosition pagePosition,
                                          AthObject object) {
        if (object == null) {
            return null;
        }

        PageContent pageContent = new PageContent();
        pageContent.setResourceInfo(buildImageObject(chapterCache, object, false, readerParams, pagePosition));
        pageContent.setImageArea(buildTextObject(readerParams, pagePosition, object));
        pageContent.setTextHolder(buildCustomObject(object));

        // A link maps its in-book uri to the display name and its external url to the summary.
        if (object.href != null) {
            pageContent.setDisplayName(object.href.uriInBook);
            pageContent.setSummary(object.href.urlExternal);
        }
        return pageContent;
    }

    /**
     * Needs both an image and an area, otherwise returns null.
     */
    private static PageContent.ResourceInfo buildImageObject(ChapterCache chapterCache, AthObject object,
                                                             boolean displayPreview, ReaderParams readerParams, PagePosition pagePosition) {
        if (object.image == null || object.areaRect == null) {
            return null;
        }

        PageContent.ResourceInfo imageObject = new PageContent.ResourceInfo();
        AthObjImage image = object.image;
        int optionBits = image.optionBits;
        // bit 0x8 marks a hidden picture, bit 0x4 a full-screen one
        boolean hiddenFlag = false;
        if ((optionBits & 8) == 8) {
            hiddenFlag = true;
        }
        imageObject.setHidden(hiddenFlag);
        // With displayPreview set, only hidden images come back; a visible one yields null after
        // its hidden flag is recorded.
        if (displayPreview && !hiddenFlag) {
            return null;
        }

        AthRectArea area = object.areaRect;

        boolean fullscreenFlag = (optionBits & 4) == 4;
        imageObject.setFullScreen(fullscreenFlag);

        // The local path is kept only if that file exists on disk; otherwise it stays unset while
        // the online URL and file size below are still filled in.
        String imagePath = image.localPath;
        if (new File(imagePath).exists()) {
            imageObject.setImagePath(imagePath);
        }
        // Only the y coordinates go through applyBaseOffset; x stays as the engine reported it.
        imageObject.setBounds(new Rect(area.startX,
                applyBaseOffset(readerParams, pagePosition, area.startY),
                area.endX,
                applyBaseOffset(readerParams, pagePosition, area.endY)));

        imageObject.setOnlineUrl(image.onlineUrl);
        imageObject.setOnlineFileSize(image.onlineFileSize);
        imageObject.setUri(image.uri);
        // The book path is filled only when a chapter cache is given, which is not the case for
        // convertObject's null-free path unless the caller passes one.
        if (chapterCache != null) {
            imageObject.setBookPath(chapterCache.getFilePath());
        }
        return imageObject;
    }


    /**
     * Only objectType 10 produces a holder. Its customId is passed through unchanged.
     */
    private static PageContent.TextHolder buildCustomObject(AthObject object) {
        if (object.objectType != 10) {
            return null;
        }

        PageContent.TextHolder title = new PageContent.TextHolder();
        int customId = object.customId;
        title.setTextId(customId);
        return title;
    }

    private static PageContent.ImageArea buildTextObject(ReaderParams readerParams, PagePosition pagePosition,
                                                         AthObject object) {
        // TextUtils.isEmpty treats both null and "" as empty, so either case, or a missing area,
        // gives no label area.
        if (TextUtils.isEmpty(object.strData) || object.areaRect == null) {
            return null;
        }

        AthRectArea area = object.areaRect;
        Rect rect = new Rect(
                area.startX,
                applyBaseOffset(readerParams, pagePosition, area.startY),
                area.endX,
                applyBaseOffset(readerParams, pagePosition, area.endY)
        );
        PageContent.ImageArea textObject = new PageContent.ImageArea();
        textObject.setLabel(object.strData);
        textObject.setArea(rect);
        return textObject;
    }

    /**
     * Code 0 selects FORCE and any other value selects AUTO.
     */
    public static AthReplaceFontModeEnum toReplaceFontMode(int replaceFontMode) {
        AthReplaceFontModeEnum fontMode = AthReplaceFontModeEnum.FORCE;
        switch (replaceFontMode) {
            case 0:
                fontMode = AthReplaceFontModeEnum.FORCE;
                break;
            default:
                fontMode = AthReplaceFontModeEnum.AUTO;
                break;
        }
        return fontMode;
    }


    /**
     * Packs a chapter for the engine. If the cached file path is set and the file exists, the
     * engine reads from that file and dataString is null; otherwise the content string is passed
     * inline. For example, start 100 and end 400 give dataOffset 100 and dataLen 300, and the
     * encoding is always UTF-8.
     */
    public static AthCachedChapterData buildCachedChapter(ChapterContent chapter) {
        AthCachedChapterData data = new AthCachedChapterData();
        data.title = chapter.getTitle();
        data.encoding = "UTF-8";
        data.cachedFile = chapter.getCachedFilePath();
        boolean hasFile = !TextUtils.isEmpty(chapter.getCachedFilePath()) && new File(chapter.getCachedFilePath()).exists();
        data.dataString = hasFile? null : chapter.getContent();

        // Extra HTML data is attached only when it is non-empty; otherwise the field keeps its
        // default.
        if (!TextUtils.isEmpty(chapter.getExtraData())) {
            data.extHtmlDataString = chapter.getExtraData();
        }
        // 1: read from the cached file, 3: read from the data string
        data.dataSrcType = hasFile? 1 : 3;
        data.dataOffset = chapter.getStartIndex();
        data.dataLen = chapter.getEndIndex() - chapter.getStartIndex();
        data.key = null;
        if (hasFile) {
            data.cachedFile = chapter.getCachedFilePath();
        }
        return data;
    }

    /**
     * Converts each PageInfo into an engine append element, and an empty input gives an empty
     * list. Its word count serves as the position code: position 1 gives type 1, and every other
     * value gives type 2.
     */
    static ArrayList<AthObjAppendEle> toAppendElements(int chapterIndex, List<PageInfo> elements) {
        ArrayList<AthObjAppendEle> appendElements = new ArrayList<>();
        if (!elements.isEmpty()) {
            for (PageInfo element : elements) {
                String id = element.getText();
                int position = element.getWordCount();
                int type = position == 1 ? 1 : 2;
                int pageIndex = element.getPageIndex();
                int xOffset = element.getOffset();
                int yOffset = element.getGap();
                // positions 2, 3 and 4 replace the offset with the engine's special values
                if (position == 2) {
                    yOffset = -1;
                } else if (position == 3) {
                    yOffset = -2;
                } else if (position == 4) {
                    yOffset = -3;
                }
                // Visible sets bit 1 and drawn sets bit 2, so an element that is both gets flags 3
                // and one that is neither gets 0.
                int flags = 0;
                if (element.isVisible()) {
                    flags |= 1;
                }
                if (element.isDrawn()) {
                    flags |= 1 << 1;
                }
                // A height of zero counts as unset. The attached Mark, if any, supplies the value
                // through resolvePage for this chapter; without a Mark the value stays 0.
                int contentBottom = element.getHeight();
                if (contentBottom == 0) {
                    Mark mark = element.getExtension();
                    if (mark != null) {
                        contentBottom = mark.resolvePage(chapterIndex);
                    }
                }
                appendElements.add(new AthObjAppendEle(id, type, xOffset,
                        pageIndex,
                        yOffset,
                        flags, contentBottom));
            }
        }
        return appendElements;
    }

    /**
     * The char-position list is set before it is filled, and the same list object then receives
     * the page values. It is never null and is empty when the engine's array is null or empty.
     */
    static TextInfo convertAppendPage(AthAppendPage appendPage) {
        TextInfo appendTitle = new TextInfo();
        appendTitle.setText(appendPage.id);
        List<Integer> pageArr = new ArrayList<>();
        appendTitle.setCharPositions(pageArr);
        if (appendPage.pageArr != null && appendPage.pageArr.length > 0) {
            for (int pos : appendPage.pageArr) {
                pageArr.add(pos);
            }
        }
        return appendTitle;
    }

    /**
     * Splits a line's absolute y into a page and an offset within it: startY 2500 with pageHeight
     * 1000 gives page 2, top 500. A null line or a non-positive height avoids the division and
     * returns PositionInfo(0).
     */
    static PositionInfo computeLinePosition(final AthLine line, int pageHeight) {
        if (line != null && pageHeight > 0) {
            int pageIndex = line.startY / pageHeight;
            int top = line.startY - pageHeight * pageIndex;
            return new PositionInfo(pageIndex, top);
        }
        return new PositionInfo(0);
    }

    /**
     * In scroll mode the scroll value is moved into chapter space. For example, padding 40 px and
     * currentScrollY 1000 give baseOffset -960, so scroll 500 becomes 1460. The dp padding is
     * converted to pixels first.
     */
    public static PagePosition computePagePosition(ReaderParams readerParams, ChapterCache chapterCache, int chapterIndex, int pageIndex, int scroll) {
        int baseOffset = 0;
        if (readerParams.isScrollMode()) {
            int currentScrollY = chapterCache.getCurrentScrollY();
            int padding = DeviceUtils.dip2px(SdkConfig2.getAppContext(),
                    readerParams.getContentPaddingLeft() + readerParams.getHorizontalPadding());
            baseOffset = padding - currentScrollY;
            scroll -= baseOffset;
            ChapterInfo chapterInfo = chapterCache.getChapterInfo(chapterIndex);
            if (chapterInfo != null) {
                int screenPageTotal = chapterInfo.getPageCount();
                int chapterHeight = screenPageTotal * readerParams.getPageHeight();
                // With 3 pages of height 400, chapterHeight is 1200, so 1460 moves to the next
                // chapter with scroll 260 and baseOffset 1200 - 1000 + 40 = 240. It advances at
                // most one chapter.
                if (scroll > chapterHeight) {
                    chapterIndex++;
                    scroll = scroll - chapterHeight;
                    baseOffset = chapterHeight - currentScrollY + padding;
                }
            }
            // Scroll mode always resets the page index to 0 and expresses position by chapter and
            // scroll alone; paged mode passes the inputs through with baseOffset 0.
            pageIndex = 0;
        }
        return new PagePosition(chapterIndex, pageIndex, scroll, baseOffset);
    }

    /**
     * The offset is added only in scroll mode with both arguments non-null; every other case
     * returns y unchanged.
     */
    public static int applyBaseOffset(ReaderParams readerParams, PagePosition pagePosition, int y) {
        if (readerParams != null && pagePosition != null && readerParams.isScrollMode()) {
            return pagePosition.baseOffset + y;
        }
        return y;
    }

    /**
     * Maps 1 to 5, 2 to 0 and 3 to 1, and returns -1 for any other input.
     */
    static int mapPlayState(int playState) {
        int state = -1;
        switch (playState) {
            case 1:
                state = 5;
                break;
            case 2:
                state = 0;
                break;
            case 3:
                state = 1;
                break;
        }
        return state;
    }

    /**
     * Codes 1 and 2 pass through unchanged, and every other value becomes 0.
     */
    static int mapDirection(int direction) {
        int result = 0;
        switch (direction) {
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                break;
        }

        return result;
    }


    /**
     * Immutable result of computePagePosition; baseOffset is the y shift that applyBaseOffset adds
     * to page-object coordinates.
     */
    public static class PagePosition {
        public final int chapterIndex;
        public final int pageIndex;
        public final int scroll;
        public final int baseOffset;

        public PagePosition(int chapterIndex, int pageIndex, int scroll, int baseOffset) {
            this.chapterIndex = chapterIndex;
            this.pageIndex = pageIndex;
            this.scroll = scroll;
            this.baseOffset = baseOffset;
        }
    }

}
