/*
 * Rebuilds a VideoInfo from a Parcel by reading two ints and then a typed list of VideoItemInfo,
 * matching VideoInfo.writeToParcel; newArray returns a null-filled VideoInfo array.
 */
package com.nordelor.player.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

class VideoInfoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public VideoInfo readInfo(Parcel source) {
		VideoInfo info = new VideoInfo();
		info.index = source.readInt();
		info.flags = source.readInt();
		source.readTypedList(info.items, VideoItemInfo.CREATOR);
		return info;
	}

	public VideoInfo[] createArray(int size) {
		return new VideoInfo[size];
	}

}
