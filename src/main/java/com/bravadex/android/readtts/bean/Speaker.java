/*
 * Parcelable value describing a TTS voice: an identifier, a display name and a type, which stays
 * TYPE_STANDARD unless set otherwise. The service binder passes it in getSpeakers, getSpeaker and
 * setSpeaker, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.bravadex.android.readtts.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发音人信息对象
 */
public class Speaker implements Parcelable {

    public static final int TYPE_STANDARD = 1;

    public static final int TYPE_PREMIUM = 2;

    private String name; // 音色标识

    private String nickname; // 音色名

    private int type = TYPE_STANDARD; // 发音人或音色类型

    /**
     * 构造方法
     *
     * @param name 发韵人标识
     * @param nickname 发韵人名称
     */
    public Speaker(String name, String nickname) {
        this.name = name;
        this.nickname = nickname;
    }

    public Speaker(String name, String nickname, int type) {
        this.name = name;
        this.nickname = nickname;
        this.type = type;
    }


    /**
     * Leaves name and nickname null and type at TYPE_STANDARD.
     */
    public Speaker(){
    }

    /**
     * Reads name, nickname, then type. This must mirror writeToParcel exactly, or the fields shift
     * on the receiving side.
     */
    protected Speaker(Parcel in) {
        this.name = in.readString();
        this.nickname = in.readString();
        this.type = in.readInt();
    }

    /**
     * 发韵人标识
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 发韵人名称
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Android looks up this static field to rebuild Speaker objects and arrays from a Parcel.
     */
    public static final Creator<Speaker> CREATOR = new Creator<Speaker>() {
        @Override
        public Speaker createFromParcel(Parcel in) {
            return new Speaker(in);
        }

        @Override
        public Speaker[] newArray(int size) {
            return new Speaker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeInt(this.type);
    }

    @Override
    public String toString() {
        return "Speaker{" +
                "name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", type=" + type +
                '}';
    }
}
