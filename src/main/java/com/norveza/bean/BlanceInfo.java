package com.norveza.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The balance reply: the balance in beans, the bean total, coupons and tickets.
 */
public class BlanceInfo implements Parcelable {

    public float balance;

    public String beanTotal;

    public int chapterCouponNum;

    public int fullCouponNum;

    public String ticketNum;

    public String ticketTotal;

    public BlanceInfo() {
    }

    protected BlanceInfo(Parcel in) {
        balance = in.readFloat();
        beanTotal = in.readString();
        chapterCouponNum = in.readInt();
        fullCouponNum = in.readInt();
        ticketNum = in.readString();
        ticketTotal = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(balance);
        dest.writeString(beanTotal);
        dest.writeInt(chapterCouponNum);
        dest.writeInt(fullCouponNum);
        dest.writeString(ticketNum);
        dest.writeString(ticketTotal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BlanceInfo> CREATOR = new Creator<BlanceInfo>() {
        @Override
        public BlanceInfo createFromParcel(Parcel in) {
            return new BlanceInfo(in);
        }

        @Override
        public BlanceInfo[] newArray(int size) {
            return new BlanceInfo[size];
        }
    };
}
