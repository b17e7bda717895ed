package com.norveza.operation.beans;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/**
 * 阅读页书籍下架提示的推荐数据（NorvezaShelfHideBookNotice）
 */
public class ClosedBookRecData {

    /**
     * 解析JSONObject，失败时返回null
     */
    public static ClosedBookRecData parse(JSONObject obj) {
        try {
            return JSON.parseObject(obj.toString(), ClosedBookRecData.class);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }
}
