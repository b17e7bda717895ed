/*
 * Holds a purchase offer for a book as a Parcelable that NovelPayInfo and EpubPayInfo extend. It
 * covers pay mode, discount type and discount, prices as strings, auto-buy, card and monthly
 * subscription state, and a text array. Subclasses call the parcel constructor and writeToParcel
 * first and then append their own fields, so the order here fixes every subclass layout. The
 * disType checks compare strings, so the codes must be exactly the strings 2, 3 and 4.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 支付信息bean
 *
 */

public class PayInfo implements Parcelable {
    /**
     * Not written to the parcel, so an instance rebuilt from a parcel has a null bookInfo;
     * EpubPayInfo keeps its paid flag separately for that reason.
     */
    private com.bravadex.android.readsdk.bean.CipherParams bookInfo;
    private String orderId;
    private int payMode = 0;// 0为novel   1为epub
    // 2：章节折扣
    // 3：批量折扣
    // 4：全书折扣
    private String disType = "0";
    // 是否开启自动购买
    private boolean autoBuy = false;
    // 折扣
    private String discount;

    //批量购买价格
    private String batchPrice;

    //原价
    private String originPrice;
    //vip原价
    private String vipPrice;

    private String monthlyText;
    private int monthlyCount;
    private boolean monthlyActive;
    private long monthlyEndTime;

    private boolean cardAvailable;
    /**
     * Starts as four null entries. A parcel round trip restores whatever array length was written,
     * or null if null was written.
     */
    private String[] payTexts = new String[4];


    public PayInfo() {
    }

    /**
     * orderId is read after the two boolean bytes rather than in declaration order, matching the
     * writer.
     */
    protected PayInfo(Parcel in) {
        payMode = in.readInt();
        disType = in.readString();
        discount = in.readString();
        autoBuy = in.readByte() != 0;
        cardAvailable = in.readByte() != 0;
        orderId = in.readString();
        batchPrice = in.readString();
        originPrice = in.readString();
        vipPrice = in.readString();
        monthlyText = in.readString();
        payTexts = in.createStringArray();
        monthlyCount = in.readInt();
        monthlyActive = in.readByte() != 0;
        monthlyEndTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(payMode);
        dest.writeString(disType);
        dest.writeString(discount);
        dest.writeByte((byte) (autoBuy ? 1 : 0));
        dest.writeByte((byte) (cardAvailable ? 1 : 0));
        dest.writeString(orderId);
        dest.writeString(batchPrice);
        dest.writeString(originPrice);
        dest.writeString(vipPrice);
        dest.writeString(monthlyText);
        dest.writeStringArray(payTexts);
        dest.writeInt(monthlyCount);
        dest.writeByte((byte) (monthlyActive ? 1 : 0));
        dest.writeLong(monthlyEndTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    public long getMonthlyEndTime() {
        return monthlyEndTime;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }


    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public String getDisType() {
        return disType;
    }

    public void setDisType(String disType) {
        this.disType = disType;
    }

    public void setBookInfo(com.bravadex.android.readsdk.bean.CipherParams bookInfo) {
        this.bookInfo = bookInfo;
    }


    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getBatchPrice() {
        return batchPrice;
    }

    public void setBatchPrice(String batchPrice) {
        this.batchPrice = batchPrice;
    }

    public void setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public void setMonthlyText(String monthlyText) {
        this.monthlyText = monthlyText;
    }

    public void setMonthlyCount(int count) {
        this.monthlyCount = count;
    }

    public void setCardAvailable(boolean cardAvailable) {
        this.cardAvailable = cardAvailable;
    }

    public boolean isMonthlyActive() {
        return monthlyActive;
    }

    public void setMonthlyActive(boolean monthlyActive) {
        this.monthlyActive = monthlyActive;
    }

    /**
     * TextUtils.equals treats null and "2" as different, so after setDisType(null) each of the
     * three discount checks returns false.
     */
    public boolean isChapterDiscount() {
        return TextUtils.equals(disType, "2");//章节折扣
    }

    public boolean isAllBookDiscount() {
        return TextUtils.equals(disType, "4");//全本折扣
    }

    public boolean isBatchDiscount() {
        return TextUtils.equals(disType, "3");//批量折扣
    }

    /**
     * True only for 1, which EpubPayInfo's constructor sets; 0 and any other value count as not
     * epub.
     */
    public boolean isEpubMode() {
        return payMode == 1;
    }
}
