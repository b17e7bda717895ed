/*
 * Pay information for the epub mode. The constructor sets payMode to 1, which PayInfo.isEpubMode
 * checks, and paid records whether a CipherParams was supplied.
 */
package com.norveza.android.reader.bean;

import android.os.Parcel;

/**
 * epub支付信息bean
 *
 */

public class EpubPayInfo extends PayInfo {

    private boolean paid;// 是否已购


    public EpubPayInfo() {
        setPayMode(1);
    }

    protected EpubPayInfo(Parcel in) {
        super(in);
        paid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The subclass byte follows all of PayInfo's fields, matching the order the parcel
        // constructor reads.
        dest.writeByte((byte) (paid ? 1 : 0));
    }

    public static final Creator<EpubPayInfo> CREATOR = new Creator<EpubPayInfo>() {
        @Override
        public EpubPayInfo createFromParcel(Parcel in) {
            return new EpubPayInfo(in);
        }

        @Override
        public EpubPayInfo[] newArray(int size) {
            return new EpubPayInfo[size];
        }
    };

    public boolean isPaid() {
        return paid;
    }

    @Override
    public void setBookInfo(com.bravadex.android.readsdk.bean.CipherParams bookInfo) {
        super.setBookInfo(bookInfo);
        // paid is derived rather than set: null means unpaid and any non-null value means paid.
        // The flag is parcelled itself, while bookInfo is not.
        paid = bookInfo != null;
    }
}
