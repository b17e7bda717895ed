package com.norveza.database.dao;

/**
 * 新增列时用的 SQLite 列类型
 */
public enum SqlTypeEnum {
    INT("INTEGER"),
    LONG("BIGINT"),
    FLOAT("FLOAT"),
    TEXT("TEXT");

    private final String type;

    SqlTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
