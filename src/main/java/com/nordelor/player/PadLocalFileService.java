/*
 * Runs a service that, on creation, reads the external storage paths, stores them in
 * CoolTools.EXTERNAL_PATH and starts an SDCardListener on its own thread when any path exists.
 * onDestroy asks that listener to stop, and binding returns a binder with no methods.
 */
package com.nordelor.player;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.nordelor.player.util.CoolTools;
import com.nordelor.player.util.Log;
import com.nordelor.player.util.SDCardListener;

/**
 * Service that listens to sd card events.
 */
public class PadLocalFileService extends Service {
	
	public class LocalBinder extends Binder {
	}

	private LocalBinder binder = new LocalBinder();

	private SDCardListener sdCardListener;

	@Override
	public IBinder onBind(Intent intent) {
		Log.w("PadLocalFileService", "onBind() called");
		return binder;
	}

	@Override
    public void onCreate() {
        Log.w("PadLocalFileService", "onCreate() called");
        super.onCreate();

        String[] external = CoolTools.getExternalPath();
        CoolTools.EXTERNAL_PATH = external;
        // When no path is found only a toast is shown, and sdCardListener stays null.
        if (CoolTools.isBlank(external)) {
            Toast.makeText(this, R.string.text_no_sdcard, Toast.LENGTH_SHORT).show();
        } else {
            sdCardListener = new SDCardListener(getApplicationContext(), external, null, true);
            new Thread(sdCardListener).start();
        }
    }

	@Override
	public void onDestroy() {
        Log.w("PadLocalFileService", "onDestroy() called");
        super.onDestroy();
        
        // The null check covers the case where onCreate found no external path and started no
        // listener.
        if (sdCardListener != null) {
            sdCardListener.setExitFlag(true);
            sdCardListener.stopWatching();
        }
    }

	@Override
	public void onStart(Intent intent, int startId) {
		Log.w("PadLocalFileService", "onStart() called");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e("PadLocalFileService", "onUnbind() called");
		return super.onUnbind(intent);
	}

}
