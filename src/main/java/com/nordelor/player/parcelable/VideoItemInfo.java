/*
 * Holds one media file's tag fields and sends them through a Parcel; VideoItemInfoCreator reads
 * them back by position, so the two classes must change together.
 */
package com.nordelor.player.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItemInfo implements Parcelable {
	
	 long size;
	 String title = "";
	 String artist = "";
	 String album = "";
	 String filePath = "";
	 String displayName = "";
	 String year = "";
	 String genre = "";
	 int trackNumber = 0;
	 String comment = "";
	 String bitrate = "0";
	 String mimeType = "";
	
	
	 public static final Creator CREATOR = new VideoItemInfoCreator();
	

	@Override
	public int describeContents() {
		
		return 0;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	/**
	 * A null path survives a parcel round trip as null, since writeString and readString carry
	 * null.
	 */
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	public void setDisplayName(String displayName){
		this.displayName = displayName;
	}
		
	@Override
	public void writeToParcel(Parcel dest, int i) {
    	// This order (size, ten strings, trackNumber) is the wire layout, not the field order
    	// above; moving any write swaps values on the reading side.
    	dest.writeLong(this.size);
		dest.writeString(this.displayName);
		dest.writeString(this.year);
		dest.writeString(this.album);
		dest.writeString(this.title);
		dest.writeString(this.comment);
		dest.writeString(this.artist);
		dest.writeString(this.genre);
		dest.writeString(this.filePath);
		dest.writeString(this.bitrate);
		dest.writeString(this.mimeType);
		dest.writeInt(this.trackNumber);
	}

}
