/*
 * Starts CoolService on any broadcast this receiver gets, with the start intent's IS_ONGOING extra
 * set to true.
 */
package com.nordelor.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordelor.player.util.CoolService;

public class CoolP2pServiceBootReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent serviceIntent = new Intent(context, CoolService.class);
		serviceIntent.putExtra("IS_ONGOING", true);
		context.startService(serviceIntent);
	}

}
