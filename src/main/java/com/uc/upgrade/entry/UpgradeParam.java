/*
 * Carries the caller-supplied values for an upgrade check, exposed through IUpgradeParam and read
 * by UpgradeModel.encodeMsg when it builds the protobuf request. Objects are made through the
 * nested Builder. The Builder starts every string at empty except the server URL, collects custom
 * key/values and component entries, and hands its own map and list to the new object. Setters on
 * the built object replace fields, whole collections included, after construction.
 */
package com.uc.upgrade.entry;

import com.uc.upgrade.sdk.IComponentParam;
import com.uc.upgrade.sdk.IUpgradeParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 外部上层业务方自定义的请求参数，有一部分参数是给PackInfo用
 * 的，例如appVersion, productId等等。
 *
 */
public class UpgradeParam implements IUpgradeParam {

    /**
     * Values meant for mUpgradeType; UpgradeModel sends the number unchanged as the UpgParam
     * udpType field, and nothing here checks that a set value is one of these three.
     */
    public static final int APP_MANUAL_UPGRADE_TYPE = 1;
    public static final int APP_AUTO_UPGRADE_TYPE = 2;
    public static final int COMPONENT_UPGRADE_TYPE = 3;

    private String mServerUrl;
    private int mUpgradeType;
    private String mAppVersion;
    private String mChildVersion;
    private String mProductId;
    private String mUtdid;
    private String mBid;
    private String mPfid;
    private String mLanguage;
    private String mTargetProductId;
    /**
     * Free-form request entries; UpgradeModel pulls reserved keys such as sn, ch or imei out of
     * this map into fixed protobuf fields and sends the rest as generic key/values.
     */
    private Map<String, String> mCustomKeyValues = new HashMap<>();
    /**
     * Components to query; each one becomes a protobuf Component entry in the request.
     */
    private List<IComponentParam> mComponentsRequest = new ArrayList<>();

    /**
     * Package-private, so code outside the package gets objects from Builder.build(). The map and
     * list are taken by reference, not copied, so the built object and its builder share them.
     */
    UpgradeParam(Builder builder) {
        mUpgradeType = builder.mUpgradeType;
        mServerUrl = builder.mServerUrl;
        mAppVersion = builder.mAppVersion;
        mChildVersion = builder.mChildVersion;
        mProductId = builder.mProductId;
        mUtdid = builder.mUtdid;
        mBid = builder.mBid;
        mPfid = builder.mPfid;
        mLanguage = builder.mLanguage;
        mTargetProductId = builder.mTargetProductId;
        mCustomKeyValues = builder.mCustomKeyValues;
        mComponentsRequest = builder.mComponentsRequest;
    }

    /**
     * One line per field; UpgradeManager logs this text when it posts a request.
     */
    @Override
    public String toString() {
        return "UpgradeParam{\n" +
                "  mUpgradeType=" + mUpgradeType + "\n" +
                "  mServerUrl='" + mServerUrl + "\n" +
                "  mAppVersion='" + mAppVersion + "\n" +
                "  mChildVersion='" + mChildVersion + "\n" +
                "  mProductId='" + mProductId + "\n" +
                "  mUtdid='" + mUtdid + "\n" +
                "  mBid='" + mBid + "\n" +
                "  mPfid='" + mPfid + "\n" +
                "  mLanguage='" + mLanguage + "\n" +
                "  mTargetProductId='" + mTargetProductId + "\n" +
                "  mCustomKeyValues=" + mCustomKeyValues.toString() + "\n" +
                "  mComponentsRequest=" + mComponentsRequest.toString() + "\n" +
                '}';
    }

    @Override
    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    @Override
    public int getUpgradeType() {
        return mUpgradeType;
    }

    public void setUpgradeType(int upgradeType) {
        this.mUpgradeType = upgradeType;
    }

    @Override
    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        this.mAppVersion = appVersion;
    }

    @Override
    public String getChildVersion() {
        return mChildVersion;
    }

    public void setChildVersion(String childVersion) {
        this.mChildVersion = childVersion;
    }

    @Override
    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    @Override
    public String getUtdid() {
        return mUtdid;
    }

    public void setUtdid(String utdid) {
        mUtdid = utdid;
    }

    @Override
    public String getBid() {
        return mBid;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    @Override
    public String getPfid() {
        return mPfid;
    }

    public void setPfid(String pfid) {
        mPfid = pfid;
    }

    @Override
    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public String getTargetProductId() {
        return mTargetProductId;
    }

    public void setTargetProductId(String targetProductId) {
        mTargetProductId = targetProductId;
    }

    @Override
    public Map<String, String> getCustomKeyValues() {
        return mCustomKeyValues;
    }

    /**
     * Replaces the whole map, unlike Builder.setCustomKeyValues, which merges into it;
     * UpgradeModel treats a null map as empty.
     */
    public void setCustomKeyValues(Map<String, String> customKeyValues) {
        mCustomKeyValues = customKeyValues;
    }

    @Override
    public List<IComponentParam> getComponentsParam() {
        return mComponentsRequest;
    }

    /**
     * Replaces the list; UpgradeModel skips a null or empty list and sends no components.
     */
    public void setComponentsRequest(List<IComponentParam> componentsRequest) {
        mComponentsRequest = componentsRequest;
    }

    /**
     * Fluent builder: each setter returns this so calls can be chained, and build() may be called
     * more than once, with every result sharing this builder's map and list.
     */
    public static class Builder {
        /**
         * Defaults to 0, which is none of the three type constants, until setUpgradeType is
         * called.
         */
        int mUpgradeType;
        String mServerUrl = "https://updates.example/upgrade/index.xhtml?from=pb_query";
        /**
         * The empty-string defaults keep these values non-null when UpgradeModel passes them to
         * generated protobuf setters, which throw NullPointerException on null.
         */
        String mAppVersion = "";
        String mChildVersion = "";
        String mProductId = "";
        String mUtdid = "";
        String mBid = "";
        String mPfid = "";
        String mLanguage = "";
        String mTargetProductId = "";
        Map<String, String> mCustomKeyValues = new HashMap<>();
        List<IComponentParam> mComponentsRequest = new ArrayList<>();

        public UpgradeParam build() {
            return new UpgradeParam(this);
        }

        public int getUpgradeType() {
            return mUpgradeType;
        }

        public Builder setUpgradeType(int upgradeType) {
            this.mUpgradeType = upgradeType;
            return this;
        }

        public String getServerUrl() {
            return mServerUrl;
        }

        public Builder setServerUrl(String serverUrl) {
            mServerUrl = serverUrl;
            return this;
        }

        public String getAppVersion() {
            return mAppVersion;
        }

        public Builder setAppVersion(String appVersion) {
            this.mAppVersion = appVersion;
            return this;
        }

        public String getChildVersion() {
            return mChildVersion;
        }

        public Builder setChildVersion(String childVersion) {
            this.mChildVersion = childVersion;
            return this;
        }

        public String getProductId() {
            return mProductId;
        }

        public Builder setProductId(String productId) {
            mProductId = productId;
            return this;
        }

        public String getUtdid() {
            return mUtdid;
        }

        public Builder setUtdid(String utdid) {
            mUtdid = utdid;
            return this;
        }

        public String getBid() {
            return mBid;
        }

        public Builder setBid(String bid) {
            mBid = bid;
            return this;
        }

        public String getPfid() {
            return mPfid;
        }

        public Builder setPfid(String pfid) {
            mPfid = pfid;
            return this;
        }

        public String getLanguage() {
            return mLanguage;
        }

        public Builder setLanguage(String language) {
            mLanguage = language;
            return this;
        }

        public String getTargetProductId() {
            return mTargetProductId;
        }

        public Builder setTargetProductId(String targetProductId) {
            this.mTargetProductId = targetProductId;
            return this;
        }

        /**
         * Adds or overwrites one entry; a repeated key keeps the last value.
         */
        public Builder setCustomKeyValue(String key, String value) {
            mCustomKeyValues.put(key, value);
            return this;
        }

        public Map<String, String> getCustomKeyValues() {
            return mCustomKeyValues;
        }

        /**
         * Merges into the current entries instead of replacing them, and for a key present in both
         * the argument's value wins. Example: after setCustomKeyValue("ch", "a"), passing {ch=b,
         * kt=c} leaves {ch=b, kt=c}.
         */
        public Builder setCustomKeyValues(Map<String, String> customKeyValues) {
            mCustomKeyValues.putAll(customKeyValues);
            return this;
        }

        public List<IComponentParam> getComponentsRequest() {
            return mComponentsRequest;
        }

        /**
         * A null argument is ignored; the same component added twice is sent twice.
         */
        public Builder setComponentRequest(ComponentParam componentRequest) {
            if (componentRequest != null) {
                mComponentsRequest.add(componentRequest);
            }
            return this;
        }

        /**
         * Appends every element, so repeated calls accumulate; null or empty input leaves the list
         * as it is.
         */
        public Builder setComponentRequests(List<ComponentParam> componentRequests) {
            if (componentRequests != null && !componentRequests.isEmpty()) {
                mComponentsRequest.addAll(componentRequests);
            }
            return this;
        }
    }
}
