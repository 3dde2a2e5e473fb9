package com.nordelor.player.vip.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for the account's global accelerate info, filled by the P2P service and
 * passed between Android components.
 */
public class VipAccInfor
        implements Parcelable {
    //剩余加速次数
    public int availableAccCount;

    public static final Creator CREATOR = new VipAccInforCreator();

    public VipAccInfor() {
    }

    VipAccInfor(Parcel in) {
        availableAccCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(availableAccCount);
    }

}
