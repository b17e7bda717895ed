/*
 * Per-chapter record filled through setters: index, page count, title, progress range, a flag
 * word, online info, colours, an integer list in fsPages, and two sparse maps keyed by page offset
 * within the chapter. The pageStates map drives the page lookups: isPageDefault, getPageStartIndex
 * and findValidPage each fetch the PageState at an offset and fall back to a plain-page answer
 * when none is stored. The flag tests each read one bit of flags (2, 4 or 16). Instances come back
 * from the facade's getChapterInfo, getChapterInfoByIndex and getChapterInfoById.
 */
package com.bravadex.android.readsdk.bean;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bravadex.android.readsdk.page.PageState;

import java.util.ArrayList;
import java.util.List;

public class ChapterInfo {
    private int chapterIndex;

    private String data;
    private String uri;

    private int pageCount;
    private String title;
    private String headerDisplayName;//头显示名称

    /**
     * startProgress and endProgress are independent floats; nothing here checks that start is not
     * after end.
     */
    private float startProgress;
    private float endProgress;

    /**
     * Bit word tested by isFlagBit2 (0x2), isFlagBit4 (0x4) and isFlagBit16 (0x10); for example
     * flags = 6 makes bit2 and bit4 true and bit16 false.
     */
    private int flags;
    private OnlineInfo onlineInfo;


    private ArrayList<OnlineInfo> refsOnlineInfo;
    private int innerBgColor;
    private int innerFrontColor;

    private List<Integer> fsPages;

    /**
     * Keyed by page offset within the chapter; a missing key means no recorded state, which the
     * lookup methods below treat as an ordinary page.
     */
    private SparseArray<PageState> pageStates = new SparseArray<>();

    private SparseIntArray pageFlags = new SparseIntArray();

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public OnlineInfo getOnlineInfo() {
        return onlineInfo;
    }

    public void setOnlineInfo(OnlineInfo onlineInfo) {
        this.onlineInfo = onlineInfo;
    }

    public ArrayList<OnlineInfo> getRefsOnlineInfo() {
        return refsOnlineInfo;
    }

    public void setRefsOnlineInfo(ArrayList<OnlineInfo> refsOnlineInfo) {
        this.refsOnlineInfo = refsOnlineInfo;
    }

    public int getInnerBgColor() {
        return innerBgColor;
    }

    public void setInnerBgColor(int innerBgColor) {
        this.innerBgColor = innerBgColor;
    }

    public int getInnerFrontColor() {
        return innerFrontColor;
    }

    public void setInnerFrontColor(int innerFrontColor) {
        this.innerFrontColor = innerFrontColor;
    }

    public List<Integer> getFsPages() {
        return fsPages;
    }

    public void setFsPages(List<Integer> fsPages) {
        this.fsPages = fsPages;
    }

    public void setHeaderDisplayName(String displayName) {
        this.headerDisplayName = displayName;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 章节页码是否有效
     *
     * @return true-有效；false-无效
     */
    public boolean isPageCountValid() {
        // Zero pages counts as valid; only a negative count is reported invalid, and a new
        // instance (pageCount 0) is therefore valid.
        return pageCount >= 0;
    }

    public boolean isFlagBit2() {
        return (flags & 2) == 2;
    }

    public boolean isFlagBit4() {
        return (flags & 4) == 4;
    }

    public boolean isNotFlagBit4() {
        return !isFlagBit4();
    }

    public SparseArray<PageState> getPageStates() {
        return pageStates;
    }

    public void setPageStates(SparseArray<PageState> pageStates) {
        this.pageStates = pageStates;
    }

    public SparseIntArray getPageFlags() {
        return pageFlags;
    }

    public void setPageFlags(SparseIntArray pageFlags) {
        this.pageFlags = pageFlags;
    }

    public boolean isFlagBit16() {
        return (flags & 0x10) == 0x10;
    }

    @Override
    public String toString() {
        return "SdkChapterInfo{"
                + "chapterIndex=" + chapterIndex + ", "
                + "pageCount=" + pageCount + ", "
                + "title='" + title + '\'' + ", "
                + "data='" + data + '\'' + ", "
                + "uri='" + uri + '\'' + ", "
                + "startProgress=" + startProgress + ", "
                + "endProgress=" + endProgress + ", "
                + "flag=" + flags + ", "
                + "onlineInfo=" + onlineInfo + ", "
                + "refsOnlineInfo=" + refsOnlineInfo + ", "
                + "innerBgColor=" + innerBgColor + ", "
                + "innerFrontColor=" + innerFrontColor + ", "
                + "fsPages=" + fsPages + ", "
                + "headerDisplayName='" + headerDisplayName + '\''
                + '}';
    }

    /**
     * True when no state is stored for the offset or the stored state's type is 0; for example an
     * offset with no entry returns true.
     */
    public boolean isPageDefault(int chapterOffset) {
        PageState state = pageStates.get(chapterOffset);
        if (state == null) {
            return true;
        } else if (state.getType() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without stored state the page starts at its own offset; otherwise the state's extra value is
     * returned as the start index.
     */
    public int getPageStartIndex(int chapterOffset) {
        PageState state = pageStates.get(chapterOffset);
        if (state == null) {
            return chapterOffset;
        } else {
            return state.getExtra();
        }
    }

    /**
     * 查找有效页码
     *
     * @param chapterOffset 某一页的页码
     * @return 如果找到返回相应参数，否则返回当前页的参数
     */
    public int findValidPage(int chapterOffset) {
        // Trace with pageCount 5: at offset 2 with a typed state, pages 3 and 4 are scanned, and
        // the first one holding a state without a type supplies its extra. At offset 4 the forward
        // range is empty, so pages 3 down to 0 are scanned instead.
        PageState state = pageStates.get(chapterOffset);
        if (state == null) {
            return chapterOffset;
        } else if (state.hasType()) {
            //后向查找
            int i = chapterOffset + 1;
            // The backward scan runs only when no page follows this one; if the forward scan finds
            // nothing, no backward scan is tried.
            if (i < pageCount) {
                for (; i < pageCount; ++i) {
                    PageState other = pageStates.get(i);
                    if (other != null && !other.hasType()) {
                        return other.getExtra();
                    }
                }
            } else {
                //前向查找
                i = pageCount - 2;
                for (; i >= 0; --i) {
                    PageState other = pageStates.get(i);
                    if (other != null && !other.hasType()) {
                        return other.getExtra();
                    }
                }
            }
        }
        // Reached when the state has no type or no qualifying neighbour was found; state is
        // non-null here because the null case returned earlier.
        return state.getExtra();
    }
}
