package com.norveza.statistics;

import com.norveza.base.log.AppInfo;

/**
 * 页面埋点的 spm 常量：应用 id 加页面名。
 */
public class PageUtConstants {

    public static final String SPM_PREFIX = AppInfo.getAppId() + ".";

    public static final String PAGE_SPM_READ = SPM_PREFIX + "page_read";

    public static final String PAGE_SPM_PERSONAL_SETTING = SPM_PREFIX + "page_personal_setting_read";

    /** 自动购买页 */
    public static final String PAGE_UT_SPM = SPM_PREFIX + "page_personal_setting_purchase";
}
