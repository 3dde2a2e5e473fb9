/*
 * Holds one user's session, level, score, VIP and payment values and carries them across Android
 * Parcel boundaries. writeToParcel writes twenty fields in a fixed order, and both the Parcel
 * constructor (reached through CREATOR and CoolUserInforCreator) and readFromParcel read them back
 * in that same order. Adding, removing or reordering a field means changing all three in step.
 */
package com.nordelor.player.vip.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CoolUserInfor
        implements Parcelable {
    //会话ID
    public String sessionId;
    //Cloud 会话ID
    public String cloudSessionId;
    //酷币用户等级
    public int coolLevel;
    //酷币用户积分
    public int coolScores;
    //VIP等级
    public int vipLevel;
    //账户剩余流量
    public int surplusAccFlow;
    //账户VIP到期时间
    public int vipExpiredTime;
    //用户名
    public String userName;
    // 用户昵称
    public String petName;
    //密钥
    public int key;
    //是否是VIP
    public int isVip;
    public int accountType;
    public int accountStatus;
    public int payType;
    public int payTime;
    public int payChannel;
    public int promoCode;
    public int extraInt;
    public String extraString;
    //保留字段
    public String reserved;

    /**
     * Android finds this public static field by reflection when unparcelling; it hands the Parcel
     * to CoolUserInforCreator, which calls the package-private constructor below.
     */
    public static final Creator CREATOR = new CoolUserInforCreator();

    /**
     * Leaves strings null and ints zero.
     */
    public CoolUserInfor() {
    }

    /**
     * Reads are positional: each readString or readInt must line up with the matching write in
     * writeToParcel, or every later field gets shifted data.
     */
    CoolUserInfor(Parcel in) {
        sessionId = in.readString();
        cloudSessionId = in.readString();
        coolLevel = in.readInt();
        coolScores = in.readInt();
        vipLevel = in.readInt();
        surplusAccFlow = in.readInt();
        vipExpiredTime = in.readInt();
        userName = in.readString();
        petName = in.readString();
        key = in.readInt();
        isVip = in.readInt();
        accountType = in.readInt();
        accountStatus = in.readInt();
        payType = in.readInt();
        payTime = in.readInt();
        payChannel = in.readInt();
        promoCode = in.readInt();
        extraInt = in.readInt();
        extraString = in.readString();
        reserved = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    /**
     * Refills an existing instance with the same read sequence as the Parcel constructor, so the
     * two must stay identical.
     */
    public void readFromParcel(Parcel in) {
        sessionId = in.readString();
        cloudSessionId = in.readString();
        coolLevel = in.readInt();
        coolScores = in.readInt();
        vipLevel = in.readInt();
        surplusAccFlow = in.readInt();
        vipExpiredTime = in.readInt();
        userName = in.readString();
        petName = in.readString();
        key = in.readInt();
        isVip = in.readInt();

        // The account and payment block comes after isVip, in the same position that writeToParcel
        // uses.
        accountType = in.readInt();
        accountStatus = in.readInt();
        payType = in.readInt();
        payTime = in.readInt();
        payChannel = in.readInt();
        promoCode = in.readInt();
        extraInt = in.readInt();
        extraString = in.readString();

        reserved = in.readString();
    }

    @Override
    public String toString() {
        // Prints only the first eleven fields plus reserved; the account, payment and extra fields
        // are left out, and an unset string prints as "null".
        String s = "{[szSessionID : " + sessionId + "]" +
                "[szCloudSessionID : " + cloudSessionId + "]" +
                "[iCoolLevel : " + coolLevel + "]" +
                "[iCoolScores : " + coolScores + "]" +
                "[iVipLevel : " + vipLevel + "]" +
                "[iSurplusAccFlow : " + surplusAccFlow + "]" +
                "[iVipExpiredTime : " + vipExpiredTime + "]" +
                "[szUserName : " + userName + "]" +
                "[szPetName : " + petName + "]" +
                "[iKey : " + key + "]" +
                "[bIsVip : " + isVip + "]" +
                "[szReserved : " + reserved + "]}";
        return s;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(cloudSessionId);
        dest.writeInt(coolLevel);
        dest.writeInt(coolScores);
        dest.writeInt(vipLevel);
        dest.writeInt(surplusAccFlow);
        dest.writeInt(vipExpiredTime);
        dest.writeString(userName);
        dest.writeString(petName);
        dest.writeInt(key);
        dest.writeInt(isVip);

        // These writes must keep the order that both readers expect.
        dest.writeInt(accountType);
        dest.writeInt(accountStatus);
        dest.writeInt(payType);
        dest.writeInt(payTime);
        dest.writeInt(payChannel);
        dest.writeInt(promoCode);
        dest.writeInt(extraInt);
        dest.writeString(extraString);
        dest.writeString(reserved);
    }

}
