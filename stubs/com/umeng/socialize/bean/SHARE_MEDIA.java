package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list (the called values only). Each platform names
 * the package of its client app; MORE is the system share sheet.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    SINA("com.sina.weibo"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    MORE(null);

    private final String mClientPackage;

    SHARE_MEDIA(String clientPackage) {
        mClientPackage = clientPackage;
    }

    public String getClientPackage() {
        return mClientPackage;
    }
}
