/*
 * Holds the decoded result of an upgrade check: whether a newer version exists, its package
 * details and any extra key/values, exposed read-only through IUpgradeResponse.
 */
package com.uc.upgrade.entry;

import java.util.HashMap;
import java.util.Map;

public class UpgradeResponse implements IUpgradeResponse {

    /**
     * Fields have package access and no setters, so only code in com.uc.upgrade.entry can fill
     * them. Until then they keep Java defaults: isCutPeak false, size 0 and strings null.
     */
    boolean hasNewVersion;
    boolean isCutPeak = false;
    int publishType;
    /** 应用程序名称 */
    String name;
    /** App现在版本号 */
    String version;
    /** App更新链接 */
    String downloadUrl;
    /** App更新包大小 */
    int size;
    /** App更新包MD5 */
    String md5;
    /** App更新的Desc */
    String upgradeNotice;
    /** 升级的自定义数据 */
    Map<String, String> customKeyValues = new HashMap<>();

    /**
     * Multi-line dump of every field, for logging.
     */
    @Override
    public String toString() {
        return "UpgradeResponse{\n" +
                "  hasNewVersion=" + hasNewVersion + "\n" +
                "  isCutPeak=" + isCutPeak + "\n" +
                "  publishType=" + publishType + "\n" +
                "  name='" + name + "\n" +
                "  version='" + version + "\n" +
                "  downloadUrl='" + downloadUrl + "\n" +
                "  size=" + size + "\n" +
                "  md5='" + md5 + "\n" +
                "  upgradeNotice=" + upgradeNotice + "\n" +
                "  customKeyValues=" + customKeyValues + "\n" +
                '}';
    }

    /**
     * 升级服务器端返回给客户端是否有最新版本
     */
    @Override
    public boolean hasNewVersion() {
        return hasNewVersion;
    }

    /**
     * 是否削峰
     */
    @Override
    public boolean isCutPeak() {
        return isCutPeak;
    }

    /**
     * 升级的发布类型
     */
    @Override
    public int getPublishType() {
        return publishType;
    }

    /**
     * 应用程序名称
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * 应用程序的版本
     */
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * apk的下载地址
     */
    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * apk的大小
     */
    @Override
    public int getSize() {
        return size;
    }

    /**
     * apk的md5
     */
    @Override
    public String getMd5() {
        return md5;
    }

    /**
     * 升级的更新描述
     */
    @Override
    public String getUpgradeNotice() {
        return upgradeNotice;
    }

    /**
     * 通过key值获取对应的自定义数据
     */
    @Override
    public String getCustomValueByKey(String key) {
        // Returns null for an absent key, since the map starts empty; a key stored with a null
        // value gives the same result.
        return customKeyValues.get(key);
    }

    /**
     * 获取所有的自定义数据
     */
    @Override
    public Map<String, String> getCustomKeyValues() {
        // Returns the live map, so changes made through it show up in getCustomValueByKey.
        return customKeyValues;
    }
}
