/*
 * Click handler that closes the VipInfoActivity it was built with by calling finish on it.
 */
package com.nordelor.player.vip;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    FinishClickListener(VipInfoActivity activity1) {
        activity = activity1;
    }

    public void onClick(View view) {
        activity.finish();
    }

    final VipInfoActivity activity;
}
