/*
 * Click handler for the about screen. When the clicked view is the website item and a network is
 * available, it opens the fixed site address through an ACTION_VIEW intent; any other click does
 * nothing.
 */
package com.nordelor.player;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.nordelor.player.util.CoolTools;

class WebsiteClickListener implements View.OnClickListener {
    final PadPlayerAboutActivity activity;

    WebsiteClickListener(PadPlayerAboutActivity padplayeraboutactivity) {
        super();
        activity = padplayeraboutactivity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.about_website &&
                CoolTools.isNetworkAvailable(activity)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://m.videoapp.example"));
            activity.startActivity(intent);
        }
    }
}
