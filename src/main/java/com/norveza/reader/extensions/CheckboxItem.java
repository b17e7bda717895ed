package com.norveza.reader.extensions;

/**
 * 阅读页上的勾选项（如自动购买下一章）
 */
public class CheckboxItem {
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
