/*
 * Pay information for ordinary chapters. It adds to PayInfo whether batch purchase is allowed and
 * the batch discount text, and keeps PayInfo's default payMode of 0.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;

/**
 * 支付信息bean
 */

public class NovelPayInfo extends PayInfo {
    // 是否可批量购买
    private boolean batchBuy;
    // 批量购买折扣
    private String batchDiscount;
    
    public void setBatchBuy(boolean batchBuy) {
        this.batchBuy = batchBuy;
    }

    public boolean isBatchBuy() {
        return batchBuy;
    }

    public void setBatchDiscount(String batchDiscount) {
        this.batchDiscount = batchDiscount;
    }

    public NovelPayInfo() {
    }

    protected NovelPayInfo(Parcel in) {
        super(in);
        // Subclass fields are read after everything PayInfo reads, matching writeToParcel, which
        // calls super first.
        batchBuy = in.readByte() != 0;
        batchDiscount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (batchBuy ? 1 : 0));
        dest.writeString(batchDiscount);
    }

    /**
     * Without its own CREATOR, reflection would find the inherited PayInfo.CREATOR and rebuild a
     * plain PayInfo, losing the batch fields.
     */
    public static final Creator<NovelPayInfo> CREATOR = new Creator<NovelPayInfo>() {
        @Override
        public NovelPayInfo createFromParcel(Parcel in) {
            return new NovelPayInfo(in);
        }

        @Override
        public NovelPayInfo[] newArray(int size) {
            return new NovelPayInfo[size];
        }
    };
}
