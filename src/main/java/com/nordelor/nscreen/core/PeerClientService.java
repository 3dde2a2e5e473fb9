package com.nordelor.nscreen.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts PeerServices for PeerClientAdapter (bound by the action com.nordelor.nscreen.core.PeerServices).
 * One PeerClientIP serves the whole process: it has a socket, a thread and a timer that never stop,
 * and it keeps the attached peer while clients unbind and bind again.
 */
public class PeerClientService extends Service
{
	private static PeerClientIP peer = null;

	private static synchronized PeerClientIP getPeer(Service service)
	{
		if (peer == null)
			peer = new PeerClientIP(service.getApplicationContext(), null);
		return peer;
	}

	private final PeerServices.Stub binder = new PeerServices.Stub()
	{
		@Override
		public int setListener(PeerListener listener)
		{
			return getPeer(PeerClientService.this).setListener(listener);
		}

		@Override
		public int setMediaNotice(IRemoteMediaNotice notice)
		{
			return getPeer(PeerClientService.this).setMediaNotice(notice);
		}

		@Override
		public int sendMessage(int type, byte[] data, int length)
		{
			return getPeer(PeerClientService.this).sendMessage(type, data, length);
		}

		@Override
		public int sendMessageNoWait(int type, byte[] data, int length)
		{
			return getPeer(PeerClientService.this).sendMessageNoWait(type, data, length);
		}

		@Override
		public int attachPeer(String peerID, String vcode)
		{
			return getPeer(PeerClientService.this).attachPeer(peerID, vcode);
		}

		@Override
		public int detachPeer()
		{
			return getPeer(PeerClientService.this).detachPeer();
		}

		@Override
		public String getAppVersion(String packageName)
		{
			return getPeer(PeerClientService.this).getAppVersion(packageName);
		}

		@Override
		public String getAttachedPeerID()
		{
			return getPeer(PeerClientService.this).getAttachedPeerID();
		}

		@Override
		public String getFirmwareVersion()
		{
			return getPeer(PeerClientService.this).getFirmwareVersion();
		}

		@Override
		public String getHardwareVersion()
		{
			return getPeer(PeerClientService.this).getHardwareVersion();
		}

		@Override
		public String getPeerIP()
		{
			return getPeer(PeerClientService.this).getPeerIP();
		}

		@Override
		public String getRemoteSsid()
		{
			return getPeer(PeerClientService.this).getRemoteSsid();
		}

		@Override
		public int getWiFiMode()
		{
			return getPeer(PeerClientService.this).getWiFiMode();
		}

		@Override
		public int installApp(String url, int flags)
		{
			return getPeer(PeerClientService.this).installApp(url, flags);
		}

		@Override
		public int installApp2(String url, int flags, IRemoteProgressNotice notice)
		{
			return getPeer(PeerClientService.this).installApp2(url, flags, notice);
		}

		@Override
		public int isNetworkAvaiable()
		{
			return getPeer(PeerClientService.this).isNetworkAvaiable();
		}

		@Override
		public int searchPeer()
		{
			return getPeer(PeerClientService.this).searchPeer();
		}

		@Override
		public int startWiFi(String ssid, String password, String security)
		{
			return getPeer(PeerClientService.this).startWiFi(ssid, password, security);
		}

		@Override
		public int uninstallApp(String packageName)
		{
			return getPeer(PeerClientService.this).uninstallApp(packageName);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		getPeer(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
}
