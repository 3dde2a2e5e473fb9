/*
 * Forwards VIP login broadcasts to the member activity. A login state change to true and a logout
 * both call updateUserState. onLoginStateChanged(false) changes nothing.
 */
package com.nordelor.player;

import com.nordelor.player.vip.VipLoginBroadcastReceiver;

class MemberLoginReceiver extends VipLoginBroadcastReceiver
{
    final PadMemberActivity activity;

    MemberLoginReceiver(PadMemberActivity padmemberactivity)
    {
        super();
        activity = padmemberactivity;
    }

    @Override
    public void onLoginStateChanged(boolean flag)
    {
        if(flag)
            activity.updateUserState(flag);
    }

    @Override
    public void onLogout()
    {
        activity.updateUserState(false);
    }
}
