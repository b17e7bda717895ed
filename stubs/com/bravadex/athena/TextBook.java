/*
 * Part of the stand-in for the native Athena typesetting engine (com.bravadex.athena): a book held
 * by the stand-in, its chapters split from plain text, and each chapter's pages laid out in lines.
 */
package com.bravadex.athena;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class TextBook {
    /** A line that starts a chapter: "第十二章 ...", "第3回", "Chapter 4 ...". */
    private static final Pattern HEADING = Pattern.compile(
            "^\\s*(第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇].{0,40}|(Chapter|CHAPTER)\\s+\\w+.{0,40})\\s*$");

    final String path;
    final List<Chapter> chapters = new ArrayList<>();
    boolean chaptersReady;
    String fullText;

    TextBook(String path) {
        this.path = path;
    }

    static class Line {
        final String text;
        /** Offset of the first character in the chapter text; -1 for the title. */
        final int start;
        final float y;
        final boolean title;

        Line(String text, int start, float y, boolean title) {
            this.text = text;
            this.start = start;
            this.y = y;
            this.title = title;
        }
    }

    static class Page {
        final List<Line> lines = new ArrayList<>();
        int start = -1;
        int end = -1;
        /** The element that has this page to itself (append type 1), if any. */
        DataObject.AthObjAppendEle element;
        /** Space kept free at the page bottom for an element (append type 2). */
        DataObject.AthObjAppendEle bottomElement;
    }

    static class Chapter {
        String title;
        String text;
        String uri;
        final List<Page> pages = new ArrayList<>();
        boolean paginated;
        int layoutVersion;
        final List<DataObject.AthObjAppendEle> elements = new ArrayList<>();
        final List<DataObject.AthTextObjectDecorater> pendingDecorators = new ArrayList<>();
        final List<DataObject.AthTextObjectDecorater> decorators = new ArrayList<>();

        Chapter(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    /** Splits the book text at chapter headings; text before the first heading is a chapter too. */
    void splitChapters(String bookTitle) {
        chapters.clear();
        String title = null;
        StringBuilder body = new StringBuilder();
        for (String line : fullText.split("\r\n|\n|\r", -1)) {
            if (HEADING.matcher(line).matches()) {
                addChapter(title, bookTitle, body);
                title = line.trim();
                body.setLength(0);
            } else {
                body.append(line).append('\n');
            }
        }
        addChapter(title, bookTitle, body);
        chaptersReady = true;
    }

    private void addChapter(String title, String bookTitle, StringBuilder body) {
        // text before the first heading only makes a chapter when it holds something
        if (title != null || !body.toString().trim().isEmpty()) {
            chapters.add(new Chapter(title == null ? bookTitle : title, trimEnd(body.toString())));
        }
    }

    private static String trimEnd(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    Chapter chapter(int index) {
        return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
    }

    /**
     * Lays a chapter out on pages of the given layout: the title on the first page, then each
     * paragraph indented and broken into lines that fit the width, lines moving to the next page
     * when the height is full. Appended elements take a page of their own or space at a page bottom.
     */
    static void paginate(Chapter chapter, Layout layout) {
        chapter.pages.clear();
        Paint body = layout.bodyPaint();
        Paint titlePaint = layout.titlePaint();
        float width = layout.contentWidth();
        float top = layout.contentTop();
        float bottom = layout.contentBottom();
        float lineHeight = layout.lineHeight();
        float paraGap = layout.paragraphGap();

        Page page = new Page();
        chapter.pages.add(page);
        float y = top + layout.titleTopMargin();
        if (!TextUtils.isEmpty(chapter.title)) {
            for (String part : breakLines(chapter.title, titlePaint, width)) {
                y += titlePaint.getTextSize() * 1.4f;
                page.lines.add(new Line(part, -1, y, true));
            }
            y += lineHeight + layout.titleBottomMargin();
        }
        String text = chapter.text == null ? "" : chapter.text;
        int pos = 0;
        int pageIndex = 0;
        float pageBottom = bottomFor(chapter, pageIndex, page, bottom);
        while (pos <= text.length()) {
            int nl = text.indexOf('\n', pos);
            if (nl < 0) {
                nl = text.length();
            }
            String para = text.substring(pos, nl);
            int lead = 0;
            while (lead < para.length() && Character.isWhitespace(para.charAt(lead))) {
                lead++;
            }
            if (lead < para.length()) {
                String indent = layout.indent();
                int offset = pos + lead;
                String rest = para.substring(lead);
                boolean first = true;
                while (!rest.isEmpty()) {
                    String prefix = first ? indent : "";
                    int n = body.breakText(prefix + rest, true, width, null) - prefix.length();
                    if (n <= 0) {
                        n = 1;
                    }
                    if (y + lineHeight > pageBottom && !page.lines.isEmpty()) {
                        pageIndex++;
                        page = nextPage(chapter, pageIndex);
                        pageIndex = chapter.pages.size() - 1;
                        pageBottom = bottomFor(chapter, pageIndex, page, bottom);
                        y = top;
                    }
                    y += lineHeight;
                    page.lines.add(new Line(prefix + rest.substring(0, n), offset, y, false));
                    if (page.start < 0) {
                        page.start = offset;
                    }
                    page.end = offset + n - 1;
                    offset += n;
                    rest = rest.substring(n);
                    first = false;
                }
                y += paraGap;
            }
            pos = nl + 1;
        }
        for (DataObject.AthObjAppendEle element : chapter.elements) {
            if (element.type == 1 && element.pageIndex >= chapter.pages.size() - 1) {
                Page own = new Page();
                own.element = element;
                chapter.pages.add(own);
            }
        }
        chapter.paginated = true;
        chapter.layoutVersion = layout.version;
    }

    /** The next page of the chapter; an element that asked for the page after this one gets it. */
    private static Page nextPage(Chapter chapter, int pageIndex) {
        for (DataObject.AthObjAppendEle element : chapter.elements) {
            if (element.type == 1 && element.pageIndex == pageIndex - 1) {
                Page own = new Page();
                own.element = element;
                chapter.pages.add(own);
            }
        }
        Page page = new Page();
        chapter.pages.add(page);
        return page;
    }

    private static float bottomFor(Chapter chapter, int pageIndex, Page page, float bottom) {
        for (DataObject.AthObjAppendEle element : chapter.elements) {
            if (element.type == 2 && element.pageIndex == pageIndex && element.contentBottom > 0) {
                page.bottomElement = element;
                return bottom - element.contentBottom;
            }
        }
        return bottom;
    }

    static List<String> breakLines(String text, Paint paint, float width) {
        List<String> out = new ArrayList<>();
        String rest = text;
        while (!rest.isEmpty()) {
            int n = Math.max(1, paint.breakText(rest, true, width, null));
            out.add(rest.substring(0, n));
            rest = rest.substring(n);
        }
        return out;
    }

    /** Page index holding a chapter offset, the last page for offsets past the end. */
    static int pageOf(Chapter chapter, int offset) {
        for (int i = 0; i < chapter.pages.size(); i++) {
            Page page = chapter.pages.get(i);
            if (page.end >= offset && page.start >= 0) {
                return i;
            }
        }
        return Math.max(0, chapter.pages.size() - 1);
    }
}
