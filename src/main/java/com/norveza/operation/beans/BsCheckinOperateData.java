package com.norveza.operation.beans;

import org.json.JSONObject;

/**
 * 签到运营数据（NorvezaCheckIn）：当天是否已签到。
 */
public class BsCheckinOperateData {

    private boolean isCheckin;

    /**
     * 创建数据实体，数据源为 null 时返回 null。
     */
    public static BsCheckinOperateData parse(final JSONObject object) {
        if (object == null) {
            return null;
        }
        final BsCheckinOperateData data = new BsCheckinOperateData();
        data.isCheckin = object.optBoolean("isCheckin");
        return data;
    }

    public boolean isCheckin() {
        return isCheckin;
    }
}
