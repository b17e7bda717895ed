/*
 * Plain model for one report type: a display name, a numeric code and a checked flag. ReportView
 * builds one item per error message, its adapter flips the flag to keep a single choice, and
 * report() sends the code of the checked item.
 */
package com.norveza.y4.report.data;

/**
 * 报错类型
 */
public class ReportTypeItem {
    private String typeName;    // 报错类型名称
    private int typeCode;// 报错类型标识
    private boolean checked;

    public ReportTypeItem() {
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
