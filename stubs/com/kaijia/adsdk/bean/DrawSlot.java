// Stand-in for the Kaijia ads SDK, which no registry serves; ads are not rebuilt. Only the members that
// this project calls: a load answers "no fill" through the listener, on the main thread.
package com.kaijia.adsdk.bean;

public class DrawSlot {
    private String mAdZoneId;
    private int mAdNum;

    public String getAdZoneId() {
        return mAdZoneId;
    }

    public int getAdNum() {
        return mAdNum;
    }

    public static class Builder {
        private final DrawSlot mSlot = new DrawSlot();

        public Builder setAdZoneId(String id) {
            mSlot.mAdZoneId = id;
            return this;
        }

        public Builder setAdNum(int num) {
            mSlot.mAdNum = num;
            return this;
        }

        public DrawSlot build() {
            return mSlot;
        }
    }
}
