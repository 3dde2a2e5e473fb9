package com.nordelor.nscreen.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hosts PeerServices for PeerClientAdapter (bound by the action com.nordelor.nscreen.core.PeerServices).
 * One PeerClientIP serves the whole process: it has a socket, a thread and a timer that never stop,
 * and it keeps the attached peer while clients unbind and bind again.
 */
public class PeerClientService extends Service
{
	private static PeerClientIP peer = null;
	private static PeerListener clientListener = null;
	private static final AtomicBoolean attaching = new AtomicBoolean(false);

	/**
	 * Nothing in the app pairs a receiver: the first one that answers the search is attached
	 * (off the looper thread, which has to deliver the attach reply). Answers go on to the client.
	 */
	private static final PeerListener searchListener = new PeerListener.Stub()
	{
		@Override
		public int onMessage(int type, byte[] data, int length) throws RemoteException
		{
			final String peerId = PeerMessage.Resolver.getPeerInfo(data);
			if (PeerMessage.Resolver.getHeader(data).getDataType() == 0x9001 && peer.getAttachedPeerID() == null
					&& peerId != null && attaching.compareAndSet(false, true))
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							peer.attachPeer(peerId, null);
						}
						finally
						{
							attaching.set(false);
						}
					}
				}, "PeerAttach").start();
			}
			PeerListener listener = clientListener;
			return listener != null ? listener.onMessage(type, data, length) : 0;
		}
	};

	private static synchronized PeerClientIP getPeer(Service service)
	{
		if (peer == null)
		{
			peer = new PeerClientIP(service.getApplicationContext(), null);
			peer.setListener(searchListener);
		}
		return peer;
	}

	private final PeerServices.Stub binder = new PeerServices.Stub()
	{
		@Override
		public int setListener(PeerListener listener)
		{
			getPeer(PeerClientService.this);
			clientListener = listener;
			return 0;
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
		// a new client looks for a receiver at once, not at the next periodic search
		getPeer(this).searchPeer();
		return binder;
	}
}
