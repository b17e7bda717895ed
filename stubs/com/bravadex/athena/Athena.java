/*
 * Stand-in for the native Athena typesetting engine (com.bravadex.athena.Athena), which is not
 * available here. Only the calls the reader SDK makes. It opens plain-text books (UTF-8 or GBK) and
 * the chapter text the app hands it, splits chapters at their headings, lays chapters out on pages
 * with android.graphics.Paint, draws page text on a Bitmap with Canvas, and answers the engine's own
 * error codes where it cannot read: -4 file not found, -5 format not supported, -6 text that cannot
 * be decoded, -7 empty book.
 */
package com.bravadex.athena;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Athena {
    static final int ERROR_FILE_NOT_FOUND = -4;
    static final int ERROR_NOT_SUPPORTED = -5;
    static final int ERROR_PARSER = -6;
    static final int ERROR_BOOK_EMPTY = -7;

    private static final Map<Long, TextBook> BOOKS = new HashMap<>();
    private static final Map<String, Typeface> FONTS = new HashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static Layout layout = new Layout();
    private static boolean vertical;

    private Athena() {
    }

    public static String athGetVersion() {
        return "athena-standin-1.0";
    }

    public static synchronized boolean athInitEngine(String cacheDir, String fontDir) {
        return true;
    }

    public static synchronized void athDestroyEngine() {
        BOOKS.clear();
        layout = new Layout();
    }

    /** Option 1 is the paging direction (1 vertical scroll), option 4 the paragraph indent. */
    public static synchronized boolean athSetEnumOption(int option, int value) {
        if (option == 1) {
            vertical = value == 1;
            layout.changed();
        } else if (option == 4) {
            if (value < 0) {
                return false;
            }
            layout.indentCount = value;
            layout.changed();
        }
        return true;
    }

    public static synchronized void athSetBaseFontSize(int size) {
        layout.baseFontSize = size;
        layout.changed();
    }

    public static void athLayoutTypeFaceProportionAdjust(float ratio) {
    }

    public static void athSetSentenceSelectMode(DataObject.AthSentenceSelectMode mode, int right, int bottom) {
    }

    public static synchronized boolean athSetTextDefaultStyle(DataObject.AthTextStyleParam param) {
        if (param == null) {
            return false;
        }
        layout.textStyle = param;
        layout.changed();
        return true;
    }

    public static synchronized boolean athSetDefaultStyle(DataObject.AthStyleParam param) {
        if (param == null) {
            return false;
        }
        layout.style = param;
        Typeface typeface = param.fontCJK != null ? FONTS.get(param.fontCJK) : null;
        layout.typeface = typeface != null ? typeface : Typeface.DEFAULT;
        layout.changed();
        return true;
    }

    public static synchronized boolean athSetLineHeightScale(float scale) {
        layout.lineHeightScale = scale;
        layout.changed();
        return true;
    }

    public static synchronized boolean athSetZoom(float density, float zoom) {
        if (density <= 0) {
            return false;
        }
        layout.density = density;
        layout.zoom = zoom;
        layout.changed();
        return true;
    }

    public static synchronized void athSetScreen(int width, int height, int dpiX, int dpiY) {
        if (width > 0 && height > 0) {
            layout.screenWidth = width;
            layout.screenHeight = height;
            layout.changed();
        }
    }

    public static synchronized boolean athSetDefaultColor(int textColor, int backgroundColor) {
        layout.textColor = textColor;
        layout.backgroundColor = backgroundColor;
        return true;
    }

    public static void athSetRenderDebug(long flag) {
    }

    public static void athAddImageWithKey(String path, String key) {
    }

    public static boolean athAddRes(DataObject.AthResParam param) {
        return param != null && (param.data != null || (param.localPath != null && new File(param.localPath).exists()));
    }

    /** Registers a font file; answers the name it goes by, or null when it cannot be used. */
    public static synchronized String athAddFont(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile() || !FontFilter.accept(path)) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        if (!FONTS.containsKey(name)) {
            try {
                FONTS.put(name, Typeface.createFromFile(path));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return name;
    }

    public static synchronized boolean athValidateCJKFonts(String fontName) {
        return fontName != null && FONTS.containsKey(fontName);
    }

    public static void athDeleteRef(String name) {
    }

    public static synchronized boolean athSetReplaceFonts(DataObject.AthReplaceFontModeEnum mode, String cjk,
                                                          String western) {
        Typeface typeface = cjk != null ? FONTS.get(cjk) : null;
        if (typeface == null) {
            return false;
        }
        layout.typeface = typeface;
        layout.changed();
        return true;
    }

    public static void athSetFontParams(String fontName, DataObject.AthFontParam param) {
    }

    /** Opens a local plain-text book; errors go to funcCtrl. Answers the book's handle, 0 on error. */
    public static synchronized long athOpenLocalBook(String path, DataObject.AthDecryptKey key, Object extra,
                                                     DataObject.AthFuncCtrl funcCtrl) {
        int error = 0;
        TextBook book = new TextBook(path);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            error = ERROR_FILE_NOT_FOUND;
        } else if (!isPlainText(path)) {
            error = ERROR_NOT_SUPPORTED;
        } else {
            try {
                book.fullText = decode(readBytes(file, 0, -1));
                if (book.fullText == null) {
                    error = ERROR_PARSER;
                }
            } catch (IOException e) {
                error = ERROR_FILE_NOT_FOUND;
            }
        }
        if (funcCtrl != null) {
            funcCtrl.pendingErrorCode = error;
        }
        if (error != 0) {
            return 0;
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        BOOKS.put(handle, book);
        return handle;
    }

    /** Opens a book whose chapters the app hands in later, one at a time (athPaginateCachedChapter). */
    public static synchronized long athOpenCachedBook(int format, String uri, int chapterCount, Object extra) {
        TextBook book = new TextBook(uri);
        for (int i = 0; i < chapterCount; i++) {
            book.chapters.add(new TextBook.Chapter(null, ""));
        }
        book.chaptersReady = true;
        long handle = NEXT_HANDLE.getAndIncrement();
        BOOKS.put(handle, book);
        return handle;
    }

    public static synchronized void athCloseBook(long handle) {
        BOOKS.remove(handle);
    }

    public static synchronized int athGetChapterCount(long handle) {
        TextBook book = BOOKS.get(handle);
        return book != null && book.chaptersReady ? book.chapters.size() : 0;
    }

    public static synchronized int athGenerateChapters(long handle, int limit, DataObject.AthFuncCtrl funcCtrl) {
        TextBook book = BOOKS.get(handle);
        int error = 0;
        if (book == null) {
            error = ERROR_FILE_NOT_FOUND;
        } else if (book.fullText == null || book.fullText.trim().isEmpty()) {
            error = ERROR_BOOK_EMPTY;
        } else {
            book.splitChapters(bookTitle(book.path));
        }
        if (funcCtrl != null) {
            funcCtrl.pendingErrorCode = error;
        }
        return error == 0 ? book.chapters.size() : 0;
    }

    public static synchronized ArrayList<DataObject.AthToc> athGetToc(long handle) {
        TextBook book = BOOKS.get(handle);
        ArrayList<DataObject.AthToc> toc = new ArrayList<>();
        if (book == null) {
            return toc;
        }
        for (int i = 0; i < book.chapters.size(); i++) {
            DataObject.AthToc item = new DataObject.AthToc();
            item.chapter = i;
            item.title = book.chapters.get(i).title;
            item.uri = book.chapters.get(i).uri;
            toc.add(item);
        }
        return toc;
    }

    public static synchronized int athPaginateChapter(long handle, int chapterIndex, Object extra) {
        TextBook.Chapter chapter = laidOut(handle, chapterIndex);
        return chapter == null ? -1 : chapter.pages.size();
    }

    /** Takes a chapter's text from the app (a cached file or a string) and lays it out. */
    public static synchronized int athPaginateCachedChapter(long handle, int chapterIndex,
                                                           DataObject.AthCachedChapter data, Object extra) {
        TextBook book = BOOKS.get(handle);
        if (book == null || data == null || chapterIndex < 0) {
            return -1;
        }
        String text;
        if (data.dataSrcType == 1 && data.cachedFile != null) {
            try {
                text = decode(readBytes(new File(data.cachedFile), data.dataOffset, data.dataLen));
            } catch (IOException e) {
                return ERROR_FILE_NOT_FOUND;
            }
        } else {
            text = data.dataString;
        }
        if (text == null) {
            return ERROR_PARSER;
        }
        while (book.chapters.size() <= chapterIndex) {
            book.chapters.add(new TextBook.Chapter(null, ""));
        }
        TextBook.Chapter chapter = book.chapters.get(chapterIndex);
        chapter.title = data.title;
        chapter.text = stripTags(text).trim();
        TextBook.paginate(chapter, layout);
        return chapter.pages.size();
    }

    public static synchronized void athRepaginateChapter(long handle, int chapterIndex, Object a, Object b) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter != null) {
            TextBook.paginate(chapter, layout);
        }
    }

    public static synchronized void athDepaginateChapter(long handle, int chapterIndex) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter != null) {
            chapter.paginated = false;
            chapter.pages.clear();
        }
    }

    public static synchronized DataObject.AthChapterInfo athGetChapterInfo(long handle, int chapterIndex) {
        TextBook book = BOOKS.get(handle);
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter == null) {
            return null;
        }
        DataObject.AthChapterInfo info = new DataObject.AthChapterInfo();
        info.index = chapterIndex;
        info.pageCount = chapter.paginated ? chapter.pages.size() : 0;
        info.name = chapter.title;
        info.headerDisplayName = chapter.title;
        info.uri = chapter.uri;
        info.startProgress = (float) chapterIndex / book.chapters.size();
        info.endProgress = (float) (chapterIndex + 1) / book.chapters.size();
        return info;
    }

    public static synchronized DataObject.AthPaginateRetInfo athGetPaginateRetInfo(long handle, int chapterIndex,
                                                                                  int column) {
        TextBook.Chapter chapter = laidOut(handle, chapterIndex);
        if (chapter == null) {
            return null;
        }
        DataObject.AthPaginateRetInfo info = new DataObject.AthPaginateRetInfo();
        info.pageSizeCol = (float) chapter.pages.size() * layout.screenHeight;
        return info;
    }

    public static synchronized DataObject.AthPageInfo athGetPageInfo(long handle, int chapterIndex, int pageIndex,
                                                                    int top, int bottom) {
        TextBook.Page page = page(handle, chapterIndex, pageIndex);
        if (page == null) {
            return null;
        }
        DataObject.AthPageInfo info = new DataObject.AthPageInfo();
        info.txtStartOffset = page.start;
        info.txtEndOffset = page.end;
        return info;
    }

    /** The position where a page starts; with type 2 the bookmark also carries the page's text. */
    public static synchronized DataObject.AthBookmark athGetBookmark(long handle, int chapterIndex, int pageIndex,
                                                                    int scrollY, int type) {
        TextBook.Page page = page(handle, chapterIndex, pageIndex);
        if (page == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        if (type == 2) {
            for (TextBook.Line line : page.lines) {
                if (!line.title) {
                    text.append(line.text.trim());
                }
            }
        }
        return new DataObject.AthBookmark(DataObject.AthBookkMarkType.CHAPTER_TEXT_OFFSET.ordinal(), chapterIndex,
                Math.max(0, page.start), text.toString());
    }

    public static synchronized int athGetChapterPageByBookmark(long handle, DataObject.AthBookmark bookmark) {
        TextBook.Chapter chapter = laidOut(handle, bookmark.context);
        return chapter == null ? 0 : TextBook.pageOf(chapter, bookmark.position);
    }

    public static synchronized DataObject.AthLine athGetLineByBookmark(long handle, DataObject.AthBookmark bookmark) {
        TextBook.Chapter chapter = laidOut(handle, bookmark.context);
        if (chapter == null) {
            return null;
        }
        int pageIndex = TextBook.pageOf(chapter, bookmark.position);
        DataObject.AthLine line = new DataObject.AthLine();
        line.startY = pageIndex * layout.screenHeight;
        for (TextBook.Line l : chapter.pages.get(pageIndex).lines) {
            if (!l.title && l.start <= bookmark.position) {
                line.startY = pageIndex * layout.screenHeight + (int) (l.y - layout.lineHeight());
            }
        }
        return line;
    }

    public static synchronized int athGetChapterByURI(long handle, String uri) {
        TextBook book = BOOKS.get(handle);
        if (book != null && uri != null) {
            for (int i = 0; i < book.chapters.size(); i++) {
                if (uri.equals(book.chapters.get(i).uri)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static synchronized int athGetChapterPageByURI(long handle, String uri) {
        return 0;
    }

    public static synchronized DataObject.AthLine athGetLineByURL(long handle, String uri) {
        return new DataObject.AthLine();
    }

    /** Sentences of a page (ending at 。！？!?. or a paragraph end) with the rects of their lines. */
    public static synchronized List<DataObject.AthSentenceStruct> athGetSelectedSentencesByRect(
            long handle, int chapterIndex, int pageIndex, DataObject.AthRectArea area) {
        TextBook.Page page = page(handle, chapterIndex, pageIndex);
        List<DataObject.AthSentenceStruct> sentences = new ArrayList<>();
        if (page == null) {
            return sentences;
        }
        Paint paint = layout.bodyPaint();
        float lineHeight = layout.lineHeight();
        DataObject.AthSentenceStruct current = null;
        StringBuilder text = new StringBuilder();
        for (TextBook.Line line : page.lines) {
            if (line.title) {
                continue;
            }
            int segStart = 0;
            for (int i = 0; i < line.text.length(); i++) {
                char c = line.text.charAt(i);
                if (c == '\u3000' && text.length() == 0) {
                    segStart = i + 1;
                    continue;
                }
                if (current == null) {
                    current = new DataObject.AthSentenceStruct();
                }
                text.append(c);
                boolean end = "。！？!?.…".indexOf(c) >= 0 || i == line.text.length() - 1 && isParagraphEnd(handle,
                        chapterIndex, line, page);
                if (end) {
                    current.lineRects.add(rect(paint, line, segStart, i + 1, lineHeight));
                    current.data = text.toString();
                    sentences.add(current);
                    current = null;
                    text.setLength(0);
                    segStart = i + 1;
                }
            }
            if (current != null && segStart < line.text.length()) {
                current.lineRects.add(rect(paint, line, segStart, line.text.length(), lineHeight));
            }
        }
        if (current != null) {
            current.data = text.toString();
            sentences.add(current);
        }
        return sentences;
    }

    private static boolean isParagraphEnd(long handle, int chapterIndex, TextBook.Line line, TextBook.Page page) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        String text = chapter.text;
        int end = line.start + line.text.replace("\u3000", "").length();
        return end >= text.length() || text.charAt(end) == '\n';
    }

    private static DataObject.AthRectArea rect(Paint paint, TextBook.Line line, int from, int to, float lineHeight) {
        int x = layout.left();
        return new DataObject.AthRectArea(x + (int) paint.measureText(line.text, 0, from),
                (int) (line.y - lineHeight), x + (int) paint.measureText(line.text, 0, to), (int) line.y);
    }

    /** Draws a page: the background colour, the chapter title on the first page, the text lines. */
    public static synchronized void athRenderPage(long handle, int chapterIndex, int pageIndex, Bitmap bitmap,
                                                  Object clip, DataObject.AthRenderEx renderEx, Object extra) {
        TextBook.Page page = page(handle, chapterIndex, pageIndex);
        if (bitmap == null || page == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        if (layout.backgroundColor != 0) {
            canvas.drawColor(layout.backgroundColor);
        }
        Paint body = layout.bodyPaint();
        Paint title = layout.titlePaint();
        float x = layout.left();
        for (TextBook.Line line : page.lines) {
            canvas.drawText(line.text, x, line.y - body.descent(), line.title ? title : body);
        }
    }

    public static synchronized void athAppendElement(long handle, int chapterIndex,
                                                     ArrayList<DataObject.AthObjAppendEle> elements) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter != null && elements != null) {
            chapter.elements.addAll(elements);
            chapter.paginated = false;
        }
    }

    public static synchronized void athClearAppendElement(long handle, int chapterIndex) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter != null && !chapter.elements.isEmpty()) {
            chapter.elements.clear();
            chapter.paginated = false;
        }
    }

    /** The pages an appended element stands on. */
    public static synchronized DataObject.AthAppendPageInfo athGetAppendPage(long handle, int chapterIndex, String id) {
        DataObject.AthAppendPageInfo info = new DataObject.AthAppendPageInfo();
        info.id = id;
        TextBook.Chapter chapter = laidOut(handle, chapterIndex);
        List<Integer> pages = new ArrayList<>();
        if (chapter != null) {
            for (int i = 0; i < chapter.pages.size(); i++) {
                TextBook.Page page = chapter.pages.get(i);
                if (page.element != null && TextUtils.equals(page.element.id, id)
                        || page.bottomElement != null && TextUtils.equals(page.bottomElement.id, id)) {
                    pages.add(i);
                }
            }
        }
        info.pageArr = new int[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            info.pageArr[i] = pages.get(i);
        }
        return info;
    }

    public static synchronized void athAppendTextDecorater(long handle, int chapterIndex,
                                                           DataObject.AthObjContentDecorater decorater) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter != null && decorater != null && decorater.textList != null) {
            chapter.pendingDecorators.addAll(decorater.textList);
        }
    }

    /** Applies the decorations handed in by athAppendTextDecorater to the chapter's text. */
    public static synchronized void athDecorateAllText(long handle, int chapterIndex) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter != null) {
            chapter.decorators.clear();
            chapter.decorators.addAll(chapter.pendingDecorators);
            chapter.pendingDecorators.clear();
        }
    }

    /** Objects on a page: appended elements (type 9) and decorated words (type 10). */
    public static synchronized List<DataObject.AthObject> athGetObjectsInfo(long handle, int chapterIndex,
                                                                           int pageIndex, int column) {
        TextBook.Page page = page(handle, chapterIndex, pageIndex);
        if (page == null) {
            return null;
        }
        List<DataObject.AthObject> objects = new ArrayList<>();
        if (page.element != null) {
            objects.add(elementObject(page.element, new DataObject.AthRectArea(0, 0, layout.screenWidth,
                    layout.screenHeight)));
        }
        if (page.bottomElement != null) {
            int bottom = (int) layout.contentBottom();
            objects.add(elementObject(page.bottomElement, new DataObject.AthRectArea(layout.left(),
                    bottom - page.bottomElement.contentBottom, layout.screenWidth, bottom)));
        }
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        Paint paint = layout.bodyPaint();
        for (DataObject.AthTextObjectDecorater decorator : chapter.decorators) {
            if (TextUtils.isEmpty(decorator.text)) {
                continue;
            }
            for (TextBook.Line line : page.lines) {
                int at = line.text.indexOf(decorator.text);
                if (at >= 0 && !line.title) {
                    DataObject.AthObject object = new DataObject.AthObject();
                    object.objectType = 10;
                    object.customId = (int) decorator.textId;
                    object.strData = decorator.text;
                    object.areaRect = rect(paint, line, at, at + decorator.text.length(), layout.lineHeight());
                    objects.add(object);
                }
            }
        }
        return objects;
    }

    private static DataObject.AthObject elementObject(DataObject.AthObjAppendEle element, DataObject.AthRectArea area) {
        DataObject.AthObject object = new DataObject.AthObject();
        object.objectType = 9;
        object.append = element;
        object.areaRect = area;
        return object;
    }

    /** The object under a point of a page, or null when there is none. */
    public static synchronized DataObject.AthObject athGetObjectInfoByPos(long handle, int chapterIndex,
                                                                         int pageIndex, int column, int x, int y) {
        List<DataObject.AthObject> objects = athGetObjectsInfo(handle, chapterIndex, pageIndex, column);
        if (objects != null) {
            for (DataObject.AthObject object : objects) {
                DataObject.AthRectArea r = object.areaRect;
                if (x >= r.startX && x <= r.endX && y >= r.startY && y <= r.endY) {
                    return object;
                }
            }
        }
        return null;
    }

    /** Writes a chapter's text to a local file, so it can be opened again without the network. */
    public static synchronized boolean athSaveCachedOnlineFile(long handle, String innerPath, String localPath) {
        TextBook book = BOOKS.get(handle);
        if (book == null || localPath == null) {
            return false;
        }
        for (TextBook.Chapter chapter : book.chapters) {
            if (innerPath != null && innerPath.equals(chapter.uri)) {
                try (FileOutputStream out = new FileOutputStream(localPath)) {
                    out.write(chapter.text.getBytes(StandardCharsets.UTF_8));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return false;
    }

    public static void athPostOpenEPubInitLayoutOptions(long handle, int maxCharsPerLine) {
    }

    public static void athPostOpenEPubSetReplaceCopyRightBeforeInitLayoutOptions(
            long handle, DataObject.AthBookCopyRightPageInfo info) {
    }

    public static synchronized DataObject.AthBookMetaData athGetMetaData(long handle) {
        return BOOKS.containsKey(handle) ? new DataObject.AthBookMetaData() : null;
    }

    public static boolean athExportObjectRawData(long handle, String path, String key) {
        return false;
    }

    public static synchronized boolean athUpdateDecryptKey(long handle, DataObject.AthDecryptKey key) {
        return BOOKS.containsKey(handle);
    }

    private static TextBook.Chapter chapter(long handle, int chapterIndex) {
        TextBook book = BOOKS.get(handle);
        return book == null ? null : book.chapter(chapterIndex);
    }

    /** The chapter, laid out again when the layout changed since. */
    private static TextBook.Chapter laidOut(long handle, int chapterIndex) {
        TextBook.Chapter chapter = chapter(handle, chapterIndex);
        if (chapter != null && (!chapter.paginated || chapter.layoutVersion != layout.version)) {
            TextBook.paginate(chapter, layout);
        }
        return chapter;
    }

    private static TextBook.Page page(long handle, int chapterIndex, int pageIndex) {
        TextBook.Chapter chapter = laidOut(handle, chapterIndex);
        if (chapter == null || pageIndex < 0 || pageIndex >= chapter.pages.size()) {
            return null;
        }
        return chapter.pages.get(pageIndex);
    }

    /**
     * Plain text by its name; the app's whole-book files (.sepub, .tepub) too when they are not a
     * zip (an EPUB is one): the server stand-in sends a whole book as text.
     */
    private static boolean isPlainText(String path) {
        String name = new File(path).getName().toLowerCase();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || name.endsWith(".txt") || name.endsWith(".text")) {
            return true;
        }
        try {
            return (name.endsWith(".sepub") || name.endsWith(".tepub"))
                    && !new String(readBytes(new File(path), 0, 2), StandardCharsets.ISO_8859_1).equals("PK");
        } catch (IOException e) {
            return false;
        }
    }

    private static String bookTitle(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static byte[] readBytes(File file, int offset, int length) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long size = in.length();
            int start = (int) Math.min(Math.max(0, offset), size);
            int len = length > 0 ? (int) Math.min(length, size - start) : (int) (size - start);
            byte[] bytes = new byte[len];
            in.seek(start);
            in.readFully(bytes);
            return bytes;
        }
    }

    /** UTF-8 (with or without BOM), else GBK; null when the bytes are neither. */
    static String decode(byte[] bytes) {
        for (String charset : new String[]{"UTF-8", "GBK"}) {
            try {
                String text = Charset.forName(charset).newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes)).toString();
                return text.startsWith("\uFEFF") ? text.substring(1) : text;
            } catch (CharacterCodingException e) {
                // try the next charset
            }
        }
        return null;
    }

    /** Chapter text may come with HTML paragraph tags: paragraphs become lines, other tags go. */
    private static String stripTags(String text) {
        if (text.indexOf('<') < 0) {
            return text;
        }
        return text.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]+>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
