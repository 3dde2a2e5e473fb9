package com.nordelor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.nordelor.player.util.CoolService;
import com.nordelor.player.util.SystemUtility;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What Android does around the app and Robolectric leaves to the test: the device's state, and
 * the services the app starts.
 */
final class AndroidSide {
	private AndroidSide() {
	}

	/** SD card mounted, on Wi-Fi only. */
	static void device(Application app) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Resolved when the class loads: again for this run's storage, should an earlier run have loaded it.
		SystemUtility.LoadAllSdVolumePath();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/**
	 * Runs the services the app asked to start since the last call, and returns their intents.
	 * Robolectric only records startService, and a bind without BIND_AUTO_CREATE reaches only a
	 * service that runs. A started service is kept running here by a binding of Android's own (which
	 * Robolectric also records as a start: skipped); an IntentService handles its intent and is
	 * destroyed once it stops itself.
	 */
	static List<Intent> runStartedServices(Application app) throws Exception {
		List<Intent> started = new ArrayList<Intent>();
		List<Intent> ownBinds = new ArrayList<Intent>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (ownBinds.remove(intent)) {
				continue;
			}
			started.add(intent);
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (IntentService.class.isAssignableFrom(cls)) {
				ServiceController<? extends Service> service = Robolectric.buildService(cls, intent).create()
						.startCommand(0, 1);
				long end = System.currentTimeMillis() + 30000;
				while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
					Thread.sleep(20);
				}
				service.destroy();
			} else {
				Intent bind = new Intent(app, cls);
				ownBinds.add(bind);
				app.bindService(bind, KEEP_RUNNING, Context.BIND_AUTO_CREATE);
				// Created now, as Android would before the app goes on.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return started;
	}

	/**
	 * Ends the services runStartedServices keeps running, whose static state a test's sandbox would
	 * otherwise hand to the next test where Android starts a new process.
	 */
	static void stopServices(Application app) {
		// The P2P service's start thread ends first: it sets static state that the service's onDestroy clears.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals(CoolService.class.getName() + "$P2PThread")) {
				try {
					thread.join(30000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		app.unbindService(KEEP_RUNNING);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final ServiceConnection KEEP_RUNNING = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}
