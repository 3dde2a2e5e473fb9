/*
 * Root layout for the player that, after the normal RelativeLayout pass, places the surface view
 * at the bounds held in the activity's surfaceLeft, surfaceTop, surfaceRight and surfaceBottom
 * fields, overriding the layout rules.
 */
package com.nordelor.player;

import android.content.Context;
import android.widget.RelativeLayout;

class PlayerLayout extends RelativeLayout {
    final PadPlayerActivityNew activity;

    PlayerLayout(PadPlayerActivityNew ppan, Context context) {
        super(context);
        activity = ppan;
    }

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l) {
        super.onLayout(flag, i, j, k, l);
        activity.surfaceView.layout(activity.surfaceLeft,
                activity.surfaceTop, activity.surfaceRight, activity
                        .surfaceBottom);
    }
}
