/*
 * Lets app code reach a PeerServices binder service in its own package through one lazily made
 * singleton that binds to it once. Each public method either forwards to the bound service or
 * packs a PeerMessage and sends it through sendMessage or sendMessageNoWait. Binding is
 * asynchronous, so before a connection and after a disconnect peerService is null and calls return
 * -1 or null instead of throwing. The listener and media notice are kept in fields and pushed to
 * the service whenever it connects.
 */
package com.nordelor.nscreen.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorEvent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class PeerClientAdapter
{
	public static final int PEER_SERVICES_VERSION = 0x00010000;
	public static final int PEER_PROTOCOL_VERSION = 0x00010000;
	private static PeerClientAdapter instance;

	private final static String TAG = "PeerClientAdapter";

	/**
	 * mediaNotice and peerListener hold the last values the app set, possibly null, and
	 * onServiceConnected passes them to the service again on every connection.
	 */
	IRemoteMediaNotice mediaNotice;
	PeerListener peerListener;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; every forwarding method
	 * checks it before use.
	 */
	PeerServices peerService;
	boolean isBind;

	private ServiceConnection connection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.d(TAG, "onServiceConnected...");

			peerService = PeerServices.Stub.asInterface(service);
			// isBind turns true before the callbacks are pushed, so it reflects the binding even
			// if the calls below fail.
			isBind = true;

			try
			{
				// Both calls share one try block, so an exception from setListener skips
				// setMediaNotice.
				peerService.setListener(peerListener);
				peerService.setMediaNotice(mediaNotice);
			}
			catch (DeadObjectException e)
			{
				Log.e(TAG, "onServiceConnected found the problem", e);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.d(TAG, "onServiceDisconnected...");
			// With BIND_AUTO_CREATE the system can reconnect later, and onServiceConnected then
			// runs again and replays the cached callbacks.
			isBind = false;
			peerService = null;
		}

	};

	private PeerClientAdapter(Context context)
	{
		// The intent uses the PeerServices class name as its action and limits resolution to this
		// app's own package; BIND_AUTO_CREATE starts the service if it is not running.
		context.bindService(new Intent(PeerServices.class.getName()).setPackage(context.getPackageName()), connection, Context.BIND_AUTO_CREATE);
	}

	public static PeerClientAdapter getInstance(Context context)
	{
		if (instance == null)
			instance = new PeerClientAdapter(context);
		return instance;
	}

	private int sendMessage(int peer_id, byte[] buffer, int size)
	{
		// -1 stands for both "not connected yet" and "the call threw"; callers cannot tell the two
		// apart.
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.sendMessage(peer_id, buffer, size);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private int sendMessageNoWait(int peer_id, byte[] buffer, int size)
	{
		int result = -1;
		if (peerService != null)
		{
			try
			{
				result = peerService.sendMessageNoWait(peer_id, buffer, size);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	public int attachPeer(String peerId, String localPeerId)
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.attachPeer(peerId, localPeerId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public int detachPeer()
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.detachPeer();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getAppVersion(String packagename)
	{
		String result = null;
		try
		{
			if (peerService != null)
				result = peerService.getAppVersion(packagename);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getAttachedPeerID()
	{
		String result = null;
		try
		{
			if (peerService != null)
				result = peerService.getAttachedPeerID();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getFirmwareVersion()
	{
		String result = null;
		try
		{
			if (peerService != null)
				result = peerService.getFirmwareVersion();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getHardwareVersion()
	{
		String result = null;
		try
		{
			if (peerService != null)
				result = peerService.getHardwareVersion();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public String getPeerIP()
	{
		String result = null;
		try
		{
			if (peerService != null)
				result = peerService.getPeerIP();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int getRemoteMediaNotice()
	{
		// Builds a message holding only the header code and sends it to peer 0 without waiting;
		// the int returned is the send result.
		byte[] buffer = PeerMessage.Builder.buildDefault(new PeerMessage.Header(0xF00E));
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public String getRemoteSsid()
	{
		String result = null;
		try
		{
			if (peerService != null)
				result = peerService.getRemoteSsid();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int getWiFiMode()
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.getWiFiMode();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int installApp(String apkPath, int flags)
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.installApp(apkPath, flags);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int installApp2(String apkPath, int flags, IRemoteProgressNotice notice)
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.installApp2(apkPath, flags, notice);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public boolean isBind()
	{
		return isBind;
	}

	public int isNetworkAvaiable()
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.isNetworkAvaiable();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public void release(Context context)
	{
		// If unbinding throws, the exception is printed and instance stays set, because the
		// clearing comes after the call.
		try
		{
			if (connection != null)
				context.unbindService(connection);

			// Once cleared, the next getInstance creates a new adapter and binds again.
			instance = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public int remoteExit(int type, String message)
	{
		// A null message becomes empty, so buildCommand_exit always gets a string.
		if (message == null)
			message = "";

		byte[] buffer = PeerMessage.Builder.buildCommand_exit(new PeerMessage.Header(0xF00C), type, message);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int remoteForward()
	{
		// The KeyEvent arguments are downTime 0, eventTime 0, action 0 (ACTION_DOWN), the key code
		// and repeat count 0, so each remote key helper sends one down event and no up event.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 0);
		return sendKeyEvent(event);
	}

	public int remoteHidePhoto()
	{
		byte[] buffer = PeerMessage.Builder.buildCommand(new PeerMessage.Header(0xF013), 0);
		// Photo show and hide, startApp and sendUserData go through sendMessage, while the other
		// builders use sendMessageNoWait; both wrappers return -1 when unbound.
		return sendMessage(0, buffer, buffer.length);
	}

	public int remoteMute()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MUTE, 0);
		return sendKeyEvent(event);
	}

	public int remoteNext()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
		return sendKeyEvent(event);
	}

	public int remotePause()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
		return sendKeyEvent(event);
	}

	public int remotePrevious()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
		return sendKeyEvent(event);
	}

	public int remoteResume()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
		return sendKeyEvent(event);
	}

	public int remoteRewind()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MEDIA_REWIND, 0);
		return sendKeyEvent(event);
	}

	public int remoteRotate(int degree)
	{
		byte[] buffer = PeerMessage.Builder.buildCommand(new PeerMessage.Header(0xF015), degree);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int remoteSeek(int position)
	{
		// Seek packs the position with buildResponse rather than buildCommand, under its own
		// header code.
		byte[] buffer = PeerMessage.Builder.buildResponse(new PeerMessage.Header(0xF009), position);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int remoteShowPhoto(int option, String path)
	{
		byte[] buffer = PeerMessage.Builder.buildCommand_show_photo(new PeerMessage.Header(0xF012), option, path);
		return sendMessage(0, buffer, buffer.length);
	}

	public int remoteStop()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_MEDIA_STOP, 0);
		return sendKeyEvent(event);
	}

	public int remoteVolumeDown()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
		return sendKeyEvent(event);
	}

	public int remoteVolumeUp()
	{
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_VOLUME_UP, 0);
		return sendKeyEvent(event);
	}

	public int remoteZoom(int percent)
	{
		byte[] buffer = PeerMessage.Builder.buildCommand(new PeerMessage.Header(0xF014), percent);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int searchPeer()
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.searchPeer();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int sendInputCharset(String value)
	{
		// The length field is value.length(), a count of UTF-16 chars, not of encoded bytes.
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0x8005), value.length(), value);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int sendInputCode(int value)
	{
		// Uses the same header code as sendInputCharset but the int overload of build, carrying
		// one code instead of a length and a string.
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0x8005), value);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int sendKeyEvent(KeyEvent evt)
	{
		// Input events use header codes 0x8001 to 0x8005, and every one goes to peer 0 without
		// waiting.
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0x8001), evt);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int sendMotionEvent(MotionEvent evt)
	{
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0x8002), evt);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int sendMouseEvent(int packageName, int action, int flags)
	{
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0x8003), packageName, action, flags);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int sendSensorEvent(SensorEvent evt)
	{
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0x8004), evt);
		return sendMessageNoWait(0, buffer, buffer.length);
	}

	public int sendUserData(int id, byte[] value)
	{
		// Unlike the other senders, the target peer id comes from the caller rather than being 0.
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0xF000), value);
		return sendMessage(id, buffer, buffer.length);
	}

	public int setMediaNotice(IRemoteMediaNotice value)
	{
		// Stored before the connection check so that a call made while unbound still takes effect
		// at the next onServiceConnected; -1 then means "not applied yet", while a bound call
		// returns the service's result.
		this.mediaNotice = value;

		try
		{
			if (peerService != null)
				return peerService.setMediaNotice(value);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		return -1;
	}

	public int setPeerListener(PeerListener listener)
	{
		// Same pattern as setMediaNotice: the listener is cached for replay and is forwarded now
		// only if the service is bound.
		this.peerListener = listener;

		try
		{
			if (peerService != null)
				return peerService.setListener(listener);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}

		return -1;
	}

	public int startApp(Intent intent)
	{
		byte[] buffer = PeerMessage.Builder.build(new PeerMessage.Header(0x9003), intent);
		// The Intent is packed by the Intent overload of build and sent to peer 0 through the
		// waiting path.
		return sendMessage(0, buffer, buffer.length);
	}

	public int startWiFi(String ssid, String connectionType, String password)
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.startWiFi(ssid, connectionType, password);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public int uninstallApp(String packagename)
	{
		int result = -1;
		try
		{
			if (peerService != null)
				result = peerService.uninstallApp(packagename);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
