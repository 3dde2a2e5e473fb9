/*
 * Starts and binds CoolService, keeps one ServiceBinder per wrapped context in sConnectionMap, and
 * exposes the bound IP2pService through sService. bindToService returns a ServiceToken that must
 * be passed back to unbindFromService. The token's wrapper is the map key, so only that exact
 * token releases its binding. sService is set when the connection is reported and cleared on
 * disconnect or when the last binding is removed.
 */
package com.nordelor.player.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

public class P2pServiceUtils  {
	
	private final static	String TAG = "P2pServiceUtils";

	public IP2pService sService = null;
	
	private HashMap sConnectionMap = new HashMap();
	
	public ServiceToken bindToService(Activity context) {
		return bindToService(context, null);
	}
	
	public ServiceToken bindToService(Activity context,
                                      ServiceConnection callback)
    {
        // When the activity is embedded in a parent, the parent is used as the context to bind
        // from.
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        ContextWrapper cw = new ContextWrapper(realActivity);
        // Binding below uses flags 0, which does not create the service, so it is started first
        // and then keeps running apart from the binding.
        cw.startService(new Intent(cw, CoolService.class));
        ServiceBinder sb = new ServiceBinder(callback);
        // Only a successful bind is stored; on failure null is returned and the map is unchanged.
        if(cw.bindService((new Intent()).setClass(cw, CoolService.class), sb, 0)) {
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        Log.e(TAG, "Failed to bind to service");
        return null;
    }
	
	public void unbindFromService(ServiceToken token) {
        if (token == null) {
            Log.e(TAG, "Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        ServiceBinder sb = (ServiceBinder) sConnectionMap.remove(cw);
        if (sb == null) {
            Log.e(TAG, "Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
        // sService is cleared only after the last stored binding is removed, so other bindings can
        // keep using it.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    private class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;
        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The proxy is stored before the callback is forwarded, so the callback can already
            // use sService.
            sService = IP2pService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sService = null;
        }
    }
    
    /**
     * Handle whose wrapped context is the key into sConnectionMap.
     */
    public class ServiceToken {
        ContextWrapper mWrappedContext;
        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }
}
