/*
 * Stand-in for the data objects of the native Athena typesetting engine (com.bravadex.athena), which
 * is not available here. Only the types and fields the reader SDK uses; the stand-in engine in
 * Athena.java fills them.
 */
package com.bravadex.athena;

import java.util.ArrayList;
import java.util.List;

public class DataObject {

    /** Engine call control: errors are reported through it, updateData() makes them visible. */
    public static class AthFuncCtrl {
        public int errorCode;
        int cmd;
        int pendingErrorCode;

        public void updateData() {
            errorCode = pendingErrorCode;
        }

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }
    }

    public static class AthLineAdjustParam {
        public float maxMinus;
        public float maxPlus;
    }

    public static class AthMargin {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public AthMargin(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public static class AthStyleParam {
        public int align;
        public AthLineAdjustParam lineAdjust;
        public float lineHeight;
        public float paraGap;
        public String fontCJK;
        public String fontWesten;
        public int indentCJK;
        public int indentWesten;
        public AthMargin margin;
    }

    public static class AthTextHeaderStyle {
        public float size;
        public int styleOpt;
        public String preIconKey;
        public float preIconHeight;
        public float preIconRightMargin;
        public int fixedTopMarginPx;
        public int color;
        public String fontName;
        public float bottomMargin;
        public float hrGap;
        public float hrSize;
    }

    public static class AthTextStyleParam {
        public AthTextHeaderStyle chTitle;
    }

    public static class AthRenderEx {
        public int renderOptions;
    }

    public enum AthSentenceSelectMode {
        BY_SENTENCE
    }

    public enum AthReplaceFontModeEnum {
        FORCE, AUTO
    }

    public enum AthBookkMarkType {
        CHAPTER_TEXT_OFFSET
    }

    public enum AthBookFormatEnum {
        TEXT(0), TXT_WITH_HTML_TAGS(1), HTML(2);

        public final int nativeInt;

        AthBookFormatEnum(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public static class AthFontParam {
        public float faceProportion;
        public int optBits;
    }

    public static class AthDecryptKey {
        public int method;
        public byte[] key;
        public byte[] ex;

        public AthDecryptKey(int method, byte[] key, byte[] ex) {
            this.method = method;
            this.key = key;
            this.ex = ex;
        }
    }

    public static class AthResParam {
        public int resType;
        public int srcType;
        public String localPath;
        public byte[] data;
    }

    /** A position in a book: the chapter (context) and the character offset in it. */
    public static class AthBookmark {
        public int bmType;
        public int context;
        public int position;
        public String data;

        public AthBookmark(int bmType, int context, int position, String data) {
            this.bmType = bmType;
            this.context = context;
            this.position = position;
            this.data = data;
        }
    }

    public static class AthRectArea {
        public int startX;
        public int startY;
        public int endX;
        public int endY;

        public AthRectArea(int startX, int startY, int endX, int endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    public static class AthLine {
        public int startY;
    }

    public static class AthPageInfo {
        public int txtStartOffset = -1;
        public int txtEndOffset = -1;
    }

    public static class AthPaginateRetInfo {
        public float pageSizeCol;
    }

    public static class AthSentenceStruct {
        public String data;
        public List<AthRectArea> lineRects = new ArrayList<>();
    }

    public static class AthToc {
        public int chapter;
        public String title;
        public String uri;
        public int level;
        public int opts;
    }

    public static class AthOnlineRelatedPage {
        public int pageIndex;
        public int yOffset;
    }

    public static class AthOnlineInfo {
        public String localPath;
        public String onlineUrl;
        public int optBits;
        public int byteSize;
        public String innerPath;
        public AthOnlineRelatedPage[] relatedPages;
    }

    public static class AthChapterInfo {
        public int index;
        public int pageCount;
        public String name;
        public String headerDisplayName;
        public float startProgress;
        public float endProgress;
        public String uri;
        public int opts;
        public AthOnlineInfo onlineInfo;
        public AthOnlineInfo[] refsOnlineInfo;
        public int innerBGColor;
        public int innerFrontColor;
        public int[] fsPages;
    }

    /** Chapter content handed to the engine: a cached file (dataSrcType 1) or a string (3). */
    public static class AthCachedChapter {
        public String title;
        public String encoding;
        public String cachedFile;
        public String dataString;
        public String extHtmlDataString;
        public int dataSrcType;
        public int dataOffset;
        public int dataLen;
        public AthDecryptKey key;
    }

    public static class AthCachedChapterData extends AthCachedChapter {
    }

    public static class AthObjImage {
        public int optionBits;
        public String localPath;
        public String onlineUrl;
        public int onlineFileSize;
        public String uri;
    }

    public static class AthObjHref {
        public String uriInBook;
        public String urlExternal;
    }

    /** An element the app places in a chapter: type 1 takes a page of its own, type 2 a block. */
    public static class AthObjAppendEle {
        public String id;
        public int type;
        public int xOffset;
        public int pageIndex;
        public int yOffset;
        public int flags;
        public int contentBottom;

        public AthObjAppendEle(String id, int type, int xOffset, int pageIndex, int yOffset, int flags,
                               int contentBottom) {
            this.id = id;
            this.type = type;
            this.xOffset = xOffset;
            this.pageIndex = pageIndex;
            this.yOffset = yOffset;
            this.flags = flags;
            this.contentBottom = contentBottom;
        }
    }

    /** Object on a page: 3 an image, 9 an appended element, 10 a decorated text. */
    public static class AthObject {
        public int objectType;
        public int customId;
        public AthRectArea areaRect;
        public AthObjAppendEle append;
        public AthObjImage image;
        public AthObjHref href;
        public String strData;
    }

    public static class AthAppendPage {
        public String id;
        public int[] pageArr;
    }

    public static class AthAppendPageInfo extends AthAppendPage {
    }

    public static class AthObjTextDecorater {
        public String text;
        public long textId;
    }

    public static class AthTextObjectDecorater extends AthObjTextDecorater {
    }

    public static class AthObjContentDecorater {
        public int offset;
        public int length;
        public List<AthTextObjectDecorater> textList = new ArrayList<>();
    }

    public static class AthBookMetaData {
        public int metaOptions;
    }

    public static class AthBookCopyRightPageInfo {
        public String title;
        public String author;
        public String publisher;
        public String translator;
        public String pubTime;
        public String isbn;
        public String copyRightNotice;
        public String copyrightOwner;
    }
}
