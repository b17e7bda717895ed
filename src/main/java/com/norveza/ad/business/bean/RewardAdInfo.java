/*
 * Describes which reward ad to request: the platform, delivery id, resource id and third-party ad
 * slot code. It is assembled through RewardAdInfoBuilder, and toJsonData turns it into a JSON
 * string. The builder always sets the platform to "an" and has no method to change it. Built
 * objects therefore carry that platform unless setPlatform is called afterwards.
 */
package com.norveza.ad.business.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdInfo {

    /**
     * The empty default is always replaced in the constructor by the builder's platform.
     */
    private String platform = "";    //平台
    private long deliveryId;    //投放id
    private long resourceId;    //资源id
    private String thirdAdCode; //三方广告位code

    private RewardAdInfo(RewardAdInfoBuilder builder) {
        setPlatform(builder.platform);
        setDeliveryId(builder.deliveryId);
        setResourceId(builder.resourceId);
        setThirdAdCode(builder.thirdAdCode);
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getThirdAdCode() {
        return thirdAdCode;
    }

    public void setThirdAdCode(String thirdAdCode) {
        this.thirdAdCode = thirdAdCode;
    }

    /**
     * Writes the four keys with org.json. A null thirdAdCode makes put remove that key, so the
     * string omits it rather than writing null. If a JSONException occurs, the stack trace is
     * printed and null is returned, so callers must check for null.
     */
    public String toJsonData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("platform", platform);
            jsonObject.put("deliveryId", deliveryId);
            jsonObject.put("resourceId", resourceId);
            jsonObject.put("thirdAdCode", thirdAdCode);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "RewardAdInfo{" +
                "platform='" + platform + '\'' +
                ", deliveryId=" + deliveryId +
                ", resourceId=" + resourceId +
                ", thirdAdCode='" + thirdAdCode + '\'' +
                '}';
    }

    public static final class RewardAdInfoBuilder {
        private String platform;
        private long deliveryId;
        private long resourceId;
        private String thirdAdCode;

        /**
         * Only the platform gets a value here. The ids stay 0 and thirdAdCode stays null until the
         * matching with-methods are called.
         */
        public RewardAdInfoBuilder() {
            platform = "an";//默认平台
        }

        public RewardAdInfoBuilder withDeliveryId(long val) {
            deliveryId = val;
            return this;
        }

        public RewardAdInfoBuilder withResourceId(long val) {
            resourceId = val;
            return this;
        }

        public RewardAdInfoBuilder withThirdAdCode(String val) {
            thirdAdCode = val;
            return this;
        }

        /**
         * Each call makes a new RewardAdInfo from the builder's current values; the builder can be
         * reused.
         */
        public RewardAdInfo build() {
            return new RewardAdInfo(this);
        }
    }
}
