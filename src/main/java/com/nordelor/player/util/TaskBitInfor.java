/*
 * Writes five int fields, a String and a BitSet into an Android Parcel and rebuilds them through
 * CREATOR, so a task's block, length and speed figures can be handed between components. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, and the
 * BitSet travels as a Serializable.
 */
package com.nordelor.player.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.BitSet;

 public class  TaskBitInfor implements  Parcelable{
		public int blockSize;
	    public int blockNum;
		public int hiDownLoadlen;
		public int loDownLoadLen;
		public String szReserved;
		public int downLoadSpeed;
		/**
		 * Starts as an empty BitSet, but an unparcelled instance holds whatever readSerializable
		 * returned instead.
		 */
		public BitSet szBitField = new BitSet();
		public  TaskBitInfor(){}
	    /**
	     * Reads mirror writeToParcel field for field; swapping two int reads would misassign
	     * values without any error.
	     */
	    TaskBitInfor(Parcel in) {
	    	blockSize = in.readInt();
	    	blockNum = in.readInt();
	    	hiDownLoadlen = in.readInt();
	    	loDownLoadLen = in.readInt();
	    	downLoadSpeed = in.readInt();
	    	szReserved = in.readString();
	    	szBitField= (BitSet) in.readSerializable();
		}
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(blockSize);
		parcel.writeInt(blockNum);
		parcel.writeInt(hiDownLoadlen);
		parcel.writeInt(loDownLoadLen);
		parcel.writeInt(downLoadSpeed);
		parcel.writeString(szReserved);
		parcel.writeSerializable(szBitField);
	}
	public  static final Parcelable.Creator CREATOR = new Parcelable.Creator() { 
		public TaskBitInfor createFromParcel(Parcel in) { 
			return new TaskBitInfor(in); 
		} 
		public TaskBitInfor[] newArray(int size) { 
			return new TaskBitInfor[size]; 
		} 
}; 
}
