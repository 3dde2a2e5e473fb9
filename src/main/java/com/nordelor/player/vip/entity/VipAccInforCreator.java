/*
 * Creates VipAccInfor instances for unparcelling: createFromParcel delegates through fromParcel to
 * VipAccInfor's Parcel constructor, and newArray through createArray.
 */
package com.nordelor.player.vip.entity;

import android.os.Parcel;
import android.os.Parcelable;

class VipAccInforCreator implements Parcelable.Creator {

    @Override
    public VipAccInfor createFromParcel(Parcel in) {
        return fromParcel(in);
    }

    public VipAccInfor fromParcel(Parcel source) {
        return new VipAccInfor(source);
    }

    @Override
    public VipAccInfor[] newArray(int size) {
        return createArray(size);
    }

    public VipAccInfor[] createArray(int size) {
        return new VipAccInfor[size];
    }
}
