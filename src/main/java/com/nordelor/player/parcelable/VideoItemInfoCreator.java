/*
 * Rebuilds a VideoItemInfo from a Parcel by reading a long, ten strings and an int in the order
 * VideoItemInfo.writeToParcel wrote them.
 */
package com.nordelor.player.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

class VideoItemInfoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return readInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public VideoItemInfo readInfo(Parcel source) {
		VideoItemInfo info = new VideoItemInfo();
		// Parcel stores no field names, so swapping two reads, e.g. title and album, silently
		// swaps their values instead of failing.
		info.size = source.readLong();
		info.displayName = source.readString();
		info.year = source.readString();
		info.album = source.readString();
		info.title = source.readString();
		info.comment = source.readString();
		info.artist = source.readString();
		info.genre = source.readString();
		info.filePath = source.readString();
		info.bitrate = source.readString();
		info.mimeType = source.readString();
		info.trackNumber = source.readInt();
		return info;
	}

	public VideoItemInfo[] createArray(int size) {
		return new VideoItemInfo[size];
	}

}
