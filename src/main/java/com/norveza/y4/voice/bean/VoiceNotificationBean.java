/*
 * Parcelable holder for what a voice-playback notification shows: a cover bitmap, book and chapter
 * names, two text lines and a playing flag. writeToParcel and readFromParcel must keep the same
 * field order, because a Parcel is read back in sequence. The icon travels inside a Bundle under
 * iconKey, and the flag travels as an int.
 */
package com.norveza.y4.voice.bean;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class VoiceNotificationBean implements Parcelable {

	private static final String iconKey = "b_icon";

	private Bitmap icon;
	private String bookName;
	private String chapterName;
	private String subText;
	private String tipText;
	private boolean playing;

	public static final Creator<VoiceNotificationBean> CREATOR = new Creator<VoiceNotificationBean>() {

		@Override
		public VoiceNotificationBean[] newArray(int size) {
			return new VoiceNotificationBean[size];
		}

		@Override
		public VoiceNotificationBean createFromParcel(Parcel source) {
			return new VoiceNotificationBean(source);
		}
	};

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSubText() {
		return subText;
	}

	public void setSubText(String subText) {
		this.subText = subText;
	}

	public String getTipText() {
		return tipText;
	}

	public void setTipText(String tipText) {
		this.tipText = tipText;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean isPlaying) {
		this.playing = isPlaying;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null parcel writes nothing, and readFromParcel likewise returns early on null.
		if (dest == null) {
			return;
		}
		Bundle iconBundle = new Bundle();
		iconBundle.putParcelable(iconKey, icon);
		dest.writeBundle(iconBundle);

		dest.writeString(bookName);
		dest.writeString(chapterName);
		dest.writeString(subText);
		dest.writeString(tipText);
		dest.writeInt(playing ? 1 : 0);
	}

	public void readFromParcel(Parcel dest) {
		if (dest == null) {
			return;
		}
		// The class's own loader is passed so the Bundle can unpack the Bitmap it holds.
		Bundle iconBundle = dest.readBundle(getClass().getClassLoader());
		icon = iconBundle.getParcelable(iconKey);

		bookName = dest.readString();
		chapterName = dest.readString();
		subText = dest.readString();
		tipText = dest.readString();
		// Only 1 reads as true, and writeToParcel stores either 1 or 0.
		playing = dest.readInt() == 1 ? true : false;
	}
	
	public VoiceNotificationBean() {
		super();
	}

	/**
	 * CREATOR uses this constructor to rebuild an instance from a parcel written by writeToParcel.
	 */
	private VoiceNotificationBean(Parcel dest) {
		super();
		readFromParcel(dest);
	}
}
