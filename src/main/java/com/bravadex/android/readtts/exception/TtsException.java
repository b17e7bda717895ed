/*
 * Checked exception that carries an integer error code and can be parcelled, which lets the
 * service hand it to its remote callback in onError and onException.
 */
package com.bravadex.android.readtts.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 语音播放错误对象
 */
public class TtsException extends Exception implements Parcelable {

    private static final long serialVersionUID = 7774046038821107516L;

    // 通用错误
    private static final int DEFAULT_ERROR_CODE = 0;

    // 引擎服务未安装
    public static final int SERVICE_NOT_INSTALL = -1;

    // 引擎服务已卸载
    public static final int SERVICE_UNINSTALL = -2;

    public static final Creator<TtsException> CREATOR = new Creator<TtsException>() {
        public TtsException createFromParcel(Parcel in) {
            return new TtsException(in);
        }

        public TtsException[] newArray(int size) {
            return new TtsException[size];
        }
    };

    /**
     * Stays 0 unless the (reason, code) constructor or a parcel sets it, so the other constructors
     * always report code 0.
     */
    private int errorCode = 0;

    /**
     * Reads the message before the code, matching writeToParcel.
     */
    protected TtsException(Parcel in) {
        super(in.readString());
        this.errorCode = in.readInt();
    }

    public TtsException(String reason) {
        super(reason);
    }

    public TtsException(String reason, int errorCode) {
        super(reason);
        this.errorCode = errorCode;
    }

    public TtsException(String reason, Throwable thr) {
        super(reason, thr);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the message and the code cross the parcel; a cause given to the (reason, Throwable)
        // constructor and the stack trace are not written.
        dest.writeString(getMessage());
        dest.writeInt(this.errorCode);
    }
}
