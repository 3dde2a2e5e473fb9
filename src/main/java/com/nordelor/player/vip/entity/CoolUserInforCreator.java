/*
 * Builds CoolUserInfor objects for the Parcel machinery: createFromParcel goes through fromParcel
 * to the Parcel constructor, and newArray goes through createArray.
 */
package com.nordelor.player.vip.entity;

import android.os.Parcel;
import android.os.Parcelable;

class CoolUserInforCreator implements Parcelable.Creator  {

    @Override
    public CoolUserInfor createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public CoolUserInfor fromParcel(Parcel source) {
        return new CoolUserInfor(source);
    }

    @Override
    public CoolUserInfor[] newArray(int size) {
        return createArray(size);
    }

    public CoolUserInfor[] createArray(int size) {
        // Elements start null; the caller fills them.
        return new CoolUserInfor[size];
    }
}
