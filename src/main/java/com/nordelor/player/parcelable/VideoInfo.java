/*
 * Carries an index, a flags value and a list of video items across a Parcel; writeToParcel writes
 * index, flags, then the list, the order VideoInfoCreator reads them back.
 */
package com.nordelor.player.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo implements Parcelable {

    int index = 0;
    int flags = 0;
    /**
     * Must hold only VideoItemInfo entries, since the reader rebuilds them with
     * VideoItemInfo.CREATOR.
     */
    List items = new ArrayList();

    public static final Creator CREATOR = new VideoInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIndex() {
        return this.index;
    }

    public List getItems() {
        return this.items;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.flags);
        dest.writeTypedList(items);
    }

}
