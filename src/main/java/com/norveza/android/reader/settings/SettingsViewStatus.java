/*
 * Holds the enabled state of the reading settings controls and the chosen top bar type as a plain
 * mutable bean. The flags start false and topType starts null until they are set.
 */
package com.norveza.android.reader.settings;

public class SettingsViewStatus {

    // 顶部栏类型：展示标题或展示书籍来源的URL
    private TopType topType;
    // 跳转章节按钮是否可用
    private boolean jumpChapterEnable;
    // 调大字号按钮是否可用
    private boolean increaseTextSizeEnable;
    // 调小字号按钮是否可用
    private boolean reduceTextSizeEnable;
    /**
     * Whether the text style control is enabled; it is written through setTextStyleEnable.
     */
    private boolean textStyleEnable;
    // 调整排版样式按钮是否可用
    private boolean changeSpaceStyleEnable;

    public TopType getTopType() {
        return topType;
    }

    public void setTopType(TopType topType) {
        this.topType = topType;
    }

    public boolean isJumpChapterEnable() {
        return jumpChapterEnable;
    }

    public void setJumpChapterEnable(boolean jumpChapterEnable) {
        this.jumpChapterEnable = jumpChapterEnable;
    }

    public boolean isIncreaseTextSizeEnable() {
        return increaseTextSizeEnable;
    }

    public void setIncreaseTextSizeEnable(boolean increaseTextSizeEnable) {
        this.increaseTextSizeEnable = increaseTextSizeEnable;
    }

    public boolean isReduceTextSizeEnable() {
        return reduceTextSizeEnable;
    }

    public void setReduceTextSizeEnable(boolean reduceTextSizeEnable) {
        this.reduceTextSizeEnable = reduceTextSizeEnable;
    }

    public void setTextStyleEnable(boolean enable) {
        this.textStyleEnable = enable;
    }

    public void setChangeSpaceStyleEnable(boolean changeSpaceStyleEnable) {
        this.changeSpaceStyleEnable = changeSpaceStyleEnable;
    }

    /**
     * Builds a debug string listing the top type and the jump, increase, reduce and space-style
     * flags under is-prefixed labels.
     */
    @Override
    public String
    toString() {
        return "SettingsViewStatus [topType=" + topType
                + ", isJumpChapterEnable=" + jumpChapterEnable
                + ", isIncreaseTextSizeEnable="
                + increaseTextSizeEnable + ", isReduceTextSizeEnable="
                + reduceTextSizeEnable + ", isChangeSpaceStyleEnable=" + changeSpaceStyleEnable
                + "]";
    }

    /**
     * Selects the top bar's content. setTopType also accepts null, which toString prints as
     * "null".
     */
    public enum TopType {
        TOP_TITLE,
        TOP_SOURCE_URL;
    }
}
