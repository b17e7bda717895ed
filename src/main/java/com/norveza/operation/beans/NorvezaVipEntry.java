/*
 * Fastjson-mapped pair: user extra data read from the key userinfo, and banner info read from
 * vipBanner.
 */
package com.norveza.operation.beans;

import com.alibaba.fastjson.annotation.JSONField;
import com.norveza.model.bean.gson.UserExtraData;

public class NorvezaVipEntry {
    @JSONField(name = "userinfo")
    public UserExtraData userInfo;
    @JSONField(name = "vipBanner")
    public NorvezaVipBannerInfo bannerInfo;
}
